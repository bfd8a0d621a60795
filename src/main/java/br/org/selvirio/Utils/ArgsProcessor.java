package br.org.selvirio.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processa os argumentos da linha de comando conforme uma tabela de uso.
 * 
 * Cada linha da tabela é { opção, descrição }. Uma opção terminada em ':' ("-p:") recebe um valor,
 * o argumento seguinte; sem ':' ("-v") ela é apenas um indicador.
 */
public class ArgsProcessor {

	private String[][] tabUso = null;

	// Opções informadas e seus valores, na ordem dada
	private Map<String, List<String>> informados = new HashMap<>();

	public ArgsProcessor(String[][] usage) {
		tabUso = usage;
	}

	private boolean conhecida(String opcao) {
		for (String[] linha : tabUso) {
			if (linha[0].equals(opcao)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lê os argumentos.
	 * 
	 * @param args
	 * @return false se houver opção desconhecida ou faltar o valor de uma opção
	 */
	public boolean parseArgs(String[] args) {

		// Each call starts empty; after a false return, options read before the failure stay
		// recorded.
		informados.clear();

		for (int i = 0; i < args.length; i++) {

			String opcao = args[i];
			// The ':' form is tried first, so "-p" matches the "-p:" row and takes the next
			// argument as its value.
			boolean comValor = conhecida(opcao + ":");

			if (!comValor && !conhecida(opcao)) {
				return false;
			}

			// A flag still gets an empty list so isInformed sees it, and a repeated option appends
			// to the same list.
			List<String> valores = informados.computeIfAbsent(opcao, k -> new ArrayList<>());

			if (comValor) {
				// The next argument is taken as the value even if it looks like an option; a value
				// option with nothing after it fails the parse.
				if (++i >= args.length) {
					return false;
				}
				valores.add(args[i]);
			}
		}
		return true;
	}

	/**
	 * 
	 * @param option opção sem o ':' ("-p")
	 * @return
	 */
	public boolean isInformed(String option) {
		return informados.containsKey(option);
	}

	/**
	 * 
	 * @param option opção sem o ':' ("-p")
	 * @return valores na ordem dada
	 */
	public List<String> getValues(String option) {
		// Null for an option not given, and an empty list for a flag.
		return informados.get(option);
	}

	/**
	 * Texto de uso com cada opção e sua descrição.
	 * 
	 * @return
	 */
	public String usage() {

		StringBuilder texto = new StringBuilder("Uso:");

		for (String[] linha : tabUso) {
			String opcao = linha[0];
			if (opcao.endsWith(":")) {
				opcao = opcao.substring(0, opcao.length() - 1) + " <valor>";
			}
			texto.append(System.lineSeparator()).append("   ").append(opcao).append("\t").append(linha[1]);
		}
		return texto.toString();
	}
}
