/*
 * Checks ArgsProcessor against the option table of PDFExtractText: flags, value options given more
 * than once, and rejection of unknown options or a value option with nothing after it.
 */
package br.org.selvirio.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ArgsProcessorTest {

	// As opções de PDFExtractText.main
	private static final String[][] USO = { { "-v", "Indica 'verbose mode'." },
			{ "-p:", "Informa o nome do arquivo PDF de entrada." }, { "-t:", "Informa o nome do arquivo TXT de saída." } };

	@Test
	public void aceitaIndicadoresEValoresNaOrdemDada() {
		ArgsProcessor arguments = new ArgsProcessor(USO);

		// "-p" appears twice, and both values are kept in order; "-v" takes no value.
		assertTrue(arguments.parseArgs(new String[] { "-p", "a.pdf", "-v", "-p", "b.pdf" }));
		assertTrue(arguments.isInformed("-v"));
		assertFalse(arguments.isInformed("-t"));
		assertEquals(Arrays.asList("a.pdf", "b.pdf"), arguments.getValues("-p"));
		for (String[] linha : USO) {
			assertTrue(arguments.usage().contains(linha[1]));
		}
	}

	@Test
	public void recusaOpcaoDesconhecidaEValorQueFalta() {
		ArgsProcessor arguments = new ArgsProcessor(USO);

		assertFalse(arguments.parseArgs(new String[] { "-v", "-x" }));
		// A trailing "-p" has no value after it, so parsing fails.
		assertFalse(arguments.parseArgs(new String[] { "-v", "-p" }));
	}
}
