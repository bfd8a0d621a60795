/*
 * Tests the PDF text extractor by building small PDFs with PDFBox in a temporary folder and
 * checking what the extractor returns or writes. criaPdf is the shared builder; the tagger tests
 * also import it statically. It writes one page holding the given lines and, when given, the
 * document info. The main tests run the command-line entry in-process for readable files. For an
 * unreadable file they run it in a separate JVM so that its exit code can be checked.
 */
package br.org.selvirio.PDFProcessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFExtractTextTest {

	private static final List<String> LINHAS = Arrays.asList("Linha um", "Linha dois");

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/**
	 * Grava em arq um PDF de uma página com as linhas dadas e, se não for nula, a info do documento.
	 */
	public static File criaPdf(File arq, PDDocumentInformation info, List<String> linhas) throws IOException {
		// The try-with-resources closes the document after save, so the file on disk is complete
		// before it is returned.
		try (PDDocument doc = new PDDocument()) {
			PDPage pagina = new PDPage();
			doc.addPage(pagina);
			try (PDPageContentStream conteudo = new PDPageContentStream(doc, pagina)) {
				conteudo.beginText();
				conteudo.setFont(PDType1Font.HELVETICA, 12);
				// Text starts 50 units from the left and 700 from the bottom. Each line then moves
				// down by 20, so every string lands on its own extracted line.
				conteudo.newLineAtOffset(50, 700);
				for (String linha : linhas) {
					conteudo.showText(linha);
					conteudo.newLineAtOffset(0, -20);
				}
				conteudo.endText();
			}
			// With null info, PDFBox keeps its default document information; the tagger tests use
			// this to build untagged files.
			if (info != null) {
				doc.setDocumentInformation(info);
			}
			doc.save(arq);
		}
		return arq;
	}

	@Test
	public void mainGravaOTextoNoTxtInformadoOuAoLadoDoPdf() throws Exception {
		File pdf = criaPdf(pasta.newFile("doc.pdf"), null, LINHAS);
		File txt = new File(pasta.getRoot(), "saida.txt");

		// With -t the text goes to the named file. Without it, the test expects a .txt beside the
		// PDF with the same base name, e.g. doc.pdf gives doc.txt.
		PDFExtractText.main(new String[] { "-p", pdf.getPath(), "-t", txt.getPath() });
		assertEquals(LINHAS, Files.readAllLines(txt.toPath()));

		PDFExtractText.main(new String[] { "-p", pdf.getPath() });
		assertEquals(LINHAS, Files.readAllLines(new File(pasta.getRoot(), "doc.txt").toPath()));

		// An upper-case extension is still replaced: DOC2.PDF is expected to give DOC2.txt.
		File maiusculo = criaPdf(pasta.newFile("DOC2.PDF"), null, LINHAS);
		PDFExtractText.main(new String[] { "-p", maiusculo.getPath() });
		assertEquals(LINHAS, Files.readAllLines(new File(pasta.getRoot(), "DOC2.txt").toPath()));
	}

	@Test
	public void mainComPdfIlegivelTerminaComErroSemGravarTxt() throws Exception {
		File ruim = pasta.newFile("ruim.pdf");
		Files.write(ruim.toPath(), "nao sou pdf".getBytes("UTF-8"));

		// Building the extractor on a non-PDF is expected not to throw and to yield zero lines.
		assertEquals(0, new PDFExtractText(ruim).getLines().length);
		// main runs in a child JVM with the same Java home and classpath, because a nonzero exit
		// would otherwise end the test JVM; inheritIO shows the child's output in the test log.
		Process java = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), PDFExtractText.class.getName(), "-p", ruim.getPath())
						.inheritIO().start();
		assertNotEquals(0, java.waitFor());
		assertFalse(new File(pasta.getRoot(), "ruim.txt").exists());
	}

	@Test
	public void getTextEGetLinesDevolvemAsLinhasDaPagina() throws Exception {
		PDFExtractText ext = new PDFExtractText(criaPdf(pasta.newFile("doc.pdf"), null, LINHAS));

		String nl = System.lineSeparator();
		// getText is expected to end every line, including the last, with the platform separator,
		// while getLines holds the lines without it.
		assertEquals("Linha um" + nl + "Linha dois" + nl, ext.getText());
		assertArrayEquals(LINHAS.toArray(), ext.getLines());
	}

	@Test
	public void documentoCriptografadoFicaSemTexto() throws Exception {
		File pdf = criaPdf(pasta.newFile("doc.pdf"), null, LINHAS);
		File cripto = pasta.newFile("cripto.pdf");
		try (PDDocument doc = PDDocument.load(pdf)) {
			// The owner password is "dono" and the user password is empty, so the saved file is
			// encrypted though still loadable; the test expects getText to be null for it.
			doc.protect(new StandardProtectionPolicy("dono", "", new AccessPermission()));
			doc.save(cripto);
		}

		assertNull(new PDFExtractText(cripto).getText());
	}
}
