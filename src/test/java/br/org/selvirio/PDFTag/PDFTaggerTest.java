/*
 * Exercises the tagging tool through PDFTagger.main and through PDFTags directly, on PDFs built
 * with criaPdf in a temporary folder. executa routes System.out and System.err into one UTF-8
 * buffer and runs main. It restores both streams in finally, so each test can inspect what was
 * printed. The tests cover listing tags (-v), entering subfolders (-s), filling tags from the file
 * name (-u), renaming by a mask of tag placeholders (-r) and the help text. They also cover
 * PDFTags' setting, saving, renaming and name building.
 */
package br.org.selvirio.PDFTag;

import static br.org.selvirio.PDFProcessing.PDFExtractTextTest.criaPdf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Collections;

import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFTaggerTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/**
	 * PDF com título, autor "Fulano" e data de modificação; sem tags quando o título é nulo.
	 */
	private File pdf(File arq, String titulo) throws IOException {
		PDDocumentInformation info = null;
		if (titulo != null) {
			info = new PDDocumentInformation();
			info.setTitle(titulo);
			info.setAuthor("Fulano");
			// Setting the current time gives the modification tag a value for the %modification%
			// placeholder.
			info.setModificationDate(Calendar.getInstance());
		}
		return criaPdf(arq, info, Collections.singletonList("Texto"));
	}

	/**
	 * Executa PDFTagger.main e devolve o que ele escreveu em stdout e stderr.
	 */
	private String executa(String... args) throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// Autoflush keeps every println in the buffer before the original streams are restored.
		PrintStream captura = new PrintStream(saida, true, "UTF-8");
		System.setOut(captura);
		System.setErr(captura);
		try {
			PDFTagger.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return saida.toString("UTF-8");
	}

	@Test
	public void vListaAsTagsESEntraNasSubpastas() throws Exception {
		pdf(pasta.newFile("a.pdf"), "Titulo A");
		pdf(new File(pasta.newFolder("sub"), "b.pdf"), "Titulo B");
		String dir = pasta.getRoot().getPath();

		// Without -s only top-level files are read, so Titulo B from the subfolder must be absent.
		String saida = executa(dir, "-v");
		assertTrue(saida.contains("Title   :Titulo A"));
		assertFalse(saida.contains("Titulo B"));

		saida = executa(dir, "-v", "-s");
		assertTrue(saida.contains("Title   :Titulo A"));
		assertTrue(saida.contains("Title   :Titulo B"));
	}

	@Test
	public void uPreencheAsTagsPeloNomeDoArquivo() throws Exception {
		// The name pattern "Title - Author (Creator) [Year]" is expected to fill title, author,
		// creator and creation year. The .pdf.bak file is expected to be skipped, so its title
		// stays null.
		File livro = pdf(pasta.newFile("Dom Casmurro - Machado de Assis (Garnier) [1899].pdf"), null);
		File bak = pdf(pasta.newFile("X - Y (Z) [2001].pdf.bak"), null);

		executa(pasta.getRoot().getPath(), "-u");

		PDFTags tags = new PDFTags(livro);
		assertEquals("Dom Casmurro", tags.getTitle());
		assertEquals("Machado de Assis", tags.getAuthor());
		assertEquals("Garnier", tags.getCreator());
		assertEquals(1899, tags.getCreationDate().get(Calendar.YEAR));
		tags.close();
		tags = new PDFTags(bak);
		assertNull(tags.getTitle());
		tags.close();
	}

	@Test
	public void uNaoTomaMarcasDaPastaNemAnoSemDigitos() throws Exception {
		// The folder name follows the pattern but is expected not to be used. Avulso.pdf has no "
		// - ", so it gets no title or creator. [abcd] is not a year, so the creation date stays
		// null while title and author are still set.
		File pastaMarcada = pasta.newFolder("Livros - 2020 (velhos)");
		File semHifen = pdf(new File(pastaMarcada, "Avulso.pdf"), null);
		File anoRuim = pdf(new File(pastaMarcada, "T - A [abcd].pdf"), null);

		executa(pastaMarcada.getPath(), "-u");

		PDFTags tags = new PDFTags(semHifen);
		assertNull(tags.getTitle());
		assertNull(tags.getCreator());
		tags.close();
		tags = new PDFTags(anoRuim);
		assertEquals("T", tags.getTitle());
		assertEquals("A", tags.getAuthor());
		assertNull(tags.getCreationDate());
		tags.close();
	}

	@Test
	public void rNaoSobrescreveArquivoComOMesmoNomeEAvisa() throws Exception {
		pdf(pasta.newFile("a.pdf"), null);
		pdf(pasta.newFile("b.pdf"), null);

		// With no title, both files yield the same target name, so the second rename would
		// collide. The test expects both files to remain and an error line to be printed.
		String saida = executa(pasta.getRoot().getPath(), "-r", "%title%sem titulo.pdf");

		assertEquals(2, pasta.getRoot().list().length);
		assertTrue(saida, saida.contains("Erro ao processar"));
	}

	@Test
	public void rRenomeiaNaMesmaPastaPelaMascara() throws Exception {
		File sub = pasta.newFolder("sub");
		pdf(new File(sub, "report.pdf"), "Relatorio");

		executa(sub.getPath(), "-r", "%title% - %author%.pdf");
		// %title% and %author% are replaced by the tag values, and the file stays in the same
		// folder.
		assertArrayEquals(new String[] { "Relatorio - Fulano.pdf" }, sub.list());

		executa(sub.getPath(), "-r", "%title% %modification%.pdf");
		assertEquals(1, sub.list().length);
		// The regex requires the title, a space and a digit, then no ':' or '/'. The rendered date
		// must therefore avoid characters that cannot appear in file names.
		assertTrue(sub.list()[0], sub.list()[0].matches("Relatorio \\d[^:/]*\\.pdf"));
	}

	@Test
	public void uComRPreencheAsTagsEDepoisRenomeia() throws Exception {
		pdf(pasta.newFile("T - A (C) [2001].pdf"), null);

		// -u is expected to run before -r, so tags filled from "T - A (C) [2001]" feed the mask,
		// with %creation% shown here as 2001.
		executa(pasta.getRoot().getPath(), "-u", "-r", "%author% - %title% %creation%.pdf");

		assertArrayEquals(new String[] { "A - T 2001.pdf" }, pasta.getRoot().list());
	}

	@Test
	public void ajudaListaTodasAsOpcoes() throws Exception {
		String saida = executa("?");

		assertTrue(saida.contains(PDFTagger.class.getName() + " <input-dir> [-u] [-s] [-v] [-r <mask>]"));
		// The help text is expected to list the tag placeholders, such as the TRAPPED one.
		assertTrue(saida.contains(PDFTags.TRAPPED));
	}

	@Test
	public void setTagInfoIgnoraVaziosESaveGuardaAsTags() throws Exception {
		File arq = pdf(pasta.newFile("a.pdf"), "Antigo");
		PDFTags tags = new PDFTags(arq);

		// A title equal to the current one, plus blank, empty or null values, are expected to
		// change nothing, so setTagInfo returns false.
		assertFalse(tags.setTagInfo("Antigo", " ", null, "", null, null, null, null, null));
		// Only the non-empty title and subject change; the existing author must survive, as
		// checked after reopening.
		assertTrue(tags.setTagInfo("Novo", null, "Assunto", null, null, null, null, null, null));
		assertTrue(tags.save());
		tags.close();

		// A fresh PDFTags reads from disk, proving that save wrote the tags.
		tags = new PDFTags(arq);
		assertEquals("Novo", tags.getTitle());
		assertEquals("Fulano", tags.getAuthor());
		assertEquals("Assunto", tags.getSubject());
		tags.close();
	}

	@Test
	public void renameToMoveOArquivoEGetNameFromTagTrocaCaracteres() throws Exception {
		// Each of : ? | * < > / " \ is expected to become '_' in the built name.
		File arq = pdf(pasta.newFile("a.pdf"), "a:b?c|d*e<f>g/h\"i\\j");
		PDFTags tags = new PDFTags(arq);
		File destino = new File(pasta.getRoot(), "b.pdf");

		tags.setMask(PDFTags.TITLE + ".pdf");
		assertEquals("a_b_c_d_e_f_g_h_i_j.pdf", tags.getNameFromTag());
		assertTrue(tags.renameTo(destino.getPath()));
		// After renameTo, getFile is expected to point at the new path, and the old file must be
		// gone.
		assertEquals(destino, tags.getFile());
		assertArrayEquals(new String[] { "b.pdf" }, pasta.getRoot().list());
		tags.close();
	}
}
