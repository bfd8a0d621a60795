package br.org.selvirio.PDFTag;

import java.io.File;
import java.io.IOException;

public class PDFTagger {

	private boolean recursiveMode = false;

	private boolean verboseMode = false;

	private boolean updateMode = false;

	private boolean rename = false; // Indica renomeacao dos arquivos PDF

	private String basedir = ""; // Diretorio base para procura dos arquivos .pdf

	private String renmask = ""; // Mascara para renomeacao dos arquivos .pdf

	public PDFTagger() {
	}

	private static void usageSyntax() {

		System.err.println("Usage: java " + PDFTagger.class.getName() + " <input-dir> [-u] [-s] [-v] [-r <mask>]");
		System.err.println("   [-u] update PDF info");
		System.err.println("   [-s] recursive subdirs");
		System.err.println("   [-v] verbose mode");
		System.err.println("   [-r <mask>] rename using mask string format");
		System.err.println("      " + PDFTags.TITLE);
		System.err.println("      " + PDFTags.AUTHOR);
		System.out.println("      " + PDFTags.SUBJECT);
		System.out.println("      " + PDFTags.KEYWORDS);
		System.out.println("      " + PDFTags.CREATOR);
		System.out.println("      " + PDFTags.PRODUCER);
		System.out.println("      " + PDFTags.CREATION);
		System.out.println("      " + PDFTags.MODIFICATION);
		System.out.println("      " + PDFTags.TRAPPED);
	}

	public void processFiles(String directoryName) {

		File directory = new File(directoryName);
		File[] fileList = directory.listFiles();
		String fileName = null;

		// listFiles returns null when the path is not a readable directory.
		if (fileList == null) {
			System.err.println("Não foi possível listar o diretório '" + directoryName + "'!");
			return;
		}

		for (File file : fileList) {

			if (file.isFile()) { // file

				fileName = file.getAbsolutePath();

				// A name is processed only when ".pdf" is its exact ending. Example: "a.pdf.bak"
				// has ".pdf" at length minus 8, so it is skipped. Names ending in ".PDF" never
				// match.
				int pPdf = fileName.lastIndexOf(".pdf");

				if (pPdf != PDFTags.NOK) {
					if ((fileName.length() - pPdf) != 4) {
						continue; // ignore - arquivo jah renomeado
					}
				} else {
					continue; // ignore
				}

				if (verboseMode) {
					System.out.println();
					System.out.println(fileName);
				}

				// A file that fails to load, save or rename is reported and skipped, and the walk
				// goes on with the next entry.
				try {
					PDFTags pdfTags = new PDFTags(fileName);

					// The mask replaces the default in PDFTags only when -r was given.
					if (rename) {
						pdfTags.setMask(renmask);
					}

					if (verboseMode) {
						pdfTags.printFileTagInfo();
					}

					// Tags are written before renaming, so the new name is built from the updated
					// tags.
					if (updateMode) {
						pdfTags.setTagsFromName();
					}

					if (rename) {
						pdfTags.renameFromTags();
					}

				} catch (IOException ioe) {
					System.err.println("Erro ao processar '" + fileName + "' - " + ioe);
				}

			} else if (file.isDirectory()) {

				if (recursiveMode) {
					processFiles(file.getAbsolutePath());
				}
			}
		}
	}

	private void setOptions(String[] args) {

		// args[0] is always taken as the base directory; main shows the usage when there is none.
		basedir = args[0];

		for (int i = 1; i < args.length; i++) {

			if (args[i].equals("-u")) {
				updateMode = true;
			}

			if (args[i].equals("-s")) {
				recursiveMode = true;
			}

			if (args[i].equals("-v")) {
				verboseMode = true;
			}

			if (args[i].equals("-r")) {
				// -r consumes the next argument as the mask; a trailing -r throws
				// ArrayIndexOutOfBoundsException.
				renmask = args[++i];
				rename = true;
			}
		}
	}

	public static void main(String[] args) {

		if (args.length == 0 || (args.length == 1 && args[0].equals("?"))) {
			usageSyntax();
		} else {

			PDFTagger tagger = new PDFTagger();

			tagger.setOptions(args);

			tagger.processFiles(tagger.basedir);
		}
	}
}
