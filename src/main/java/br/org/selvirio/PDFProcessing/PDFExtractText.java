package br.org.selvirio.PDFProcessing;

import br.org.selvirio.Utils.ArgsProcessor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class PDFExtractText {
	
	File pdfFile = null;
	
	PDDocument pdfDoc = null;
	
	String pdfFileInText = null;

	public PDFExtractText(File pdfFile) {

		// The try-with-resources closes the document right after extraction, so pdfDoc stays null
		// and only the text string is kept.
		try (PDDocument pdfDocument = PDDocument.load(pdfFile)){

			extractText(pdfDocument);
			
		} catch (IOException e) {
			// On a load failure the error is only printed; getText then returns null and getLines an
			// empty array.
			System.err.println("Exception while trying to read pdf document - " + e);
		}

	}

	/**
	 * This constructor does not close the document; the caller keeps ownership of it.
	 */
	public PDFExtractText(PDDocument pdfDocument) {

		extractText(pdfDocument);
			
	}
	
	/**
	 * Encrypted documents are skipped and pdfFileInText stays null, so callers must handle a null
	 * text.
	 */
	private void extractText (PDDocument pdfDocument) {
		
		// Documentos criptografados ficam sem texto
		if (!pdfDocument.isEncrypted()) {

			try {
				// Let's convert the PDF to Text !
				PDFTextStripper tStripper = new PDFTextStripper();

				pdfFileInText = tStripper.getText(pdfDocument);

			} catch (IOException e) {
				System.err.println("Exception while trying to read pdf document - " + e);
			}
		}
		
	}

	/**
	 * Retorna todo o texto extraido do PDF
	 * 
	 * @return
	 */
	public String getText( ) {
		// Null when the document was encrypted or could not be read.
		return pdfFileInText;
	}
	
	/**
	 * Retorna texto separado por linhas
	 * 
	 * @return
	 */
	public String[] getLines( ) {
		if (pdfFileInText == null) {
			return new String[0];
		}
		// Dividimos o texto em linhas (independente em qual SO estamos rodando)
		 return pdfFileInText.split("\\r?\\n");
	}
	
	/**
	 * Exemplo de uso
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		String usage[][] = { 
				{ "-v", "Indica 'verbose mode'." },
				{ "-p:", "Informa o nome do arquivo PDF de entrada." },
				{ "-t:", "Informa o nome do arquivo TXT de saída. Se não informado será usado o nome do arquivo pdf com a extensão txt." }, };

		ArgsProcessor arguments = new ArgsProcessor(usage);
		boolean deuCerto = arguments.parseArgs(args);

		if (!deuCerto) {
			System.out.println(arguments.usage());
			System.exit(-1);
		}
		
		if( ! arguments.isInformed("-p") ) {
			System.out.println(arguments.usage());
			System.exit(-1);			
		}
		// Only the first value given for -p is used.
		String pdfFileName = arguments.getValues("-p").get(0);
		String txtFileName;
		File pdfFile;
		
		if( ! arguments.isInformed("-t") ) {
			// A final ".pdf", in any case, becomes ".txt"; without it ".txt" is appended, so the
			// output never overwrites the input file.
			txtFileName = pdfFileName.replaceAll("(?i)\\.pdf$", "") + ".txt";
		}else {
			txtFileName = arguments.getValues("-t").get(0);
		}
		
		pdfFile = new File(pdfFileName);
		
		if(! pdfFile.exists()) {
			System.err.println("Arquivo '" + pdfFileName + "' não encontrado!");
			System.exit(-1);			
		}
		
		PDFExtractText pdfExt = new PDFExtractText(pdfFile);

		if (pdfExt.getText() == null) {
			System.err.println("Não foi possível extrair o texto de '" + pdfFileName + "'!");
			System.exit(-1);
		}

		// Sobrescreve o arquivo TXT existente
		try (FileWriter txtFile = new FileWriter(txtFileName, false);
				BufferedWriter bufferedWriter = new BufferedWriter(txtFile)) {
			bufferedWriter.write(pdfExt.getText());
		} catch (IOException e) {
			System.err.println("Exception while trying to write txt document - " + e);
			e.printStackTrace();
		}

		System.out.println("Fim normal de execução!");
	}
}
