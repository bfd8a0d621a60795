package br.org.selvirio.PDFTag;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDMetadata;

/**
 * 
 * Examples: Property Meaning Programmatic setter/getter
 * 
 * Title “How I Wonder What You Are” or maybe “Web Bots - How they know what we
 * sing” PDDocumentInformation.setTitle() /
 * PDDocumentInformation.getTitle() Author In general, this is the name of the
 * author of the piece - Irv Berlin, Gladys Shelley, Maya Ang http://reddit.com
 * PDDocumentInformation.setAuthor()/getAuthor() Subject Winter is here, Favorite
 * things, Reddit Favorites PDDocumentInformation.setSubject() /
 * PDDocumentInformation.getSubject() Keywords songs, christmas, web crawling
 * PDDocumentInformation.setKeywords() / PDDocumentInformation.getKeywords()
 * Creator Microsoft Word Helicon Published PDDocumentInformation.setCreator() /
 * PDDocumentInformation.getCreator() Producer PrimoPDF Acrobat Distiller 7.0.5
 * (Windows) PDDocumentInformation.setProducer() /
 * PDDocumentInformation.getProducer() Creation Date D:20011004200408Z (Oct. 4,
 * 2001, 3:04:08 PM EDT) PDDocumentInformation.setCreationDate()/
 * PDDocumentInformation.getCreationDate() Modification Date D:20011004200408Z
 * (Oct. 4, 2001, 3:04:08 PM EDT) PDDocumentInformation.setModificationDate() /
 * PDDocumentInformation.getModificationDate() Trapped Unknown
 * PDDocumentInformation.setTrapped() / PDDocumentInformation.getTrapped()
 */

public class PDFTags {

	// Definição das TAGS possíveis
	protected static int NOK = -1;

	protected static String TITLE = "%title%";

	protected static String AUTHOR = "%author%";

	protected static String SUBJECT = "%subject%";

	protected static String KEYWORDS = "%keywords%";

	protected static String CREATOR = "%creator%";

	protected static String PRODUCER = "%producer%";

	protected static String CREATION = "%creation%";

	protected static String MODIFICATION = "%modification%";

	protected static String TRAPPED = "%trapped%";

	// privates

	// indicada alteracao
	private boolean changed = false;

	// diretorio base
	private String dirBase = null;

	// máscara para renomeação !
	private String mascFmt = TITLE + " - " + AUTHOR + " (" + CREATOR + ")" + " [" + CREATION + "]" + ".pdf";

	private String pdfNom = "";

	private File pdfArq = null;

	private PDDocument pdfDoc = null;

	private PDDocumentInformation pdfInf = null;

	private PDDocumentCatalog pdfCat = null;

	/**
	 * 
	 * @throws IOException
	 */
	public PDFTags(String fileName) throws IOException {
		// pdfDoc is always null at this point in a new object, so this block never runs.
		if (pdfDoc != null) {
			pdfDoc.close();
			pdfDoc = null;
		}
		// pdfNom keeps the full path here, which setInfoFromName needs: it strips the directory at
		// the last backslash or slash.
		pdfNom = fileName;
		pdfArq = new File(pdfNom);
		pdfDoc = PDDocument.load(pdfArq);
		pdfInf = pdfDoc.getDocumentInformation();
		pdfCat = pdfDoc.getDocumentCatalog();
		changed = false;
	}

	/**
	 * 
	 * @throws IOException
	 */
	public PDFTags(File file) throws IOException {
		if (pdfDoc != null) {
			pdfDoc.close();
			pdfDoc = null;
		}
		pdfArq = file;
		// Unlike the String constructor, pdfNom holds only the bare name here.
		pdfNom = pdfArq.getName();
		pdfDoc = PDDocument.load(pdfArq);
		pdfInf = pdfDoc.getDocumentInformation();
		pdfCat = pdfDoc.getDocumentCatalog();
		changed = false;
	}

	/**
	 * 
	 * @param basedir
	 */
	public void setBaseDir(String basedir) {
		dirBase = basedir;
	}

	/**
	 * 
	 * @param mask
	 */
	public void setMask(String mask) {
		mascFmt = mask;
	}

	/**
	 * Retorna o título do documento.
	 * 
	 * @return Título do documento
	 */
	public String getTitle() {
		return pdfInf.getTitle();
	}

	/**
	 * Define o título do documento
	 * 
	 * @param title
	 * @return
	 */
	public boolean setTitle(String title) {

		boolean ret = false;

		// Null or blank values never clear a tag; they are ignored. The same rule holds for every
		// setter below.
		if (title != null && !title.trim().isEmpty()) {
			String oldVal = pdfInf.getTitle();
			if (oldVal == null || !oldVal.equals(title)) {
				pdfInf.setTitle(title);
				changed = true;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Retorna o autor do documento.
	 * 
	 * @return Autor do documento
	 */
	public String getAuthor() {
		return pdfInf.getAuthor();
	}

	/**
	 * Define o autor do documento.
	 * 
	 * @param author
	 * @return
	 */
	public boolean setAuthor(String author) {

		boolean ret = false;

		if (author != null && !author.trim().isEmpty()) {
			String oldVal = pdfInf.getAuthor();
			if (oldVal == null || !oldVal.equals(author)) {
				pdfInf.setAuthor(author);
				changed = true;
				ret = true;
			}
		}
		return ret;
	}

	public String getSubject() {
		return pdfInf.getSubject();
	}

	public boolean setSubject(String subject) {

		boolean ret = false;

		if (subject != null && !subject.trim().isEmpty()) {
			if (pdfInf.getSubject() == null || !pdfInf.getSubject().equals(subject)) {
				pdfInf.setSubject(subject);
				changed = true;
				ret = true;
			}
		}
		return ret;
	}

	public String getKeywords() {
		return pdfInf.getKeywords();
	}

	public boolean setKeywords(String keywords) {

		boolean ret = false;

		if (keywords != null && !keywords.trim().isEmpty()) {
			if (pdfInf.getKeywords() == null || !pdfInf.getKeywords().equals(keywords)) {
				pdfInf.setKeywords(keywords);
				changed = true;
				ret = true;
			}
		}
		return ret;
	}

	public String getCreator() {
		return pdfInf.getCreator();
	}

	public boolean setCreator(String creator) {

		boolean ret = false;

		if (creator != null && !creator.trim().isEmpty()) {
			if (pdfInf.getCreator() == null || !pdfInf.getCreator().equals(creator)) {
				pdfInf.setCreator(creator);
				changed = true;
				ret = true;
			}
		}
		return ret;
	}

	public String getProducer() {
		return pdfInf.getProducer();
	}

	public boolean setProducer(String producer) {

		boolean ret = false;

		if (producer != null && !producer.trim().isEmpty()) {
			if (pdfInf.getProducer() == null || !pdfInf.getProducer().equals(producer)) {
				pdfInf.setProducer(producer);
				changed = true;
				ret = true;
			}
		}
		return ret;
	}

	public Calendar getCreationDate() {
		return pdfInf.getCreationDate();
	}

	public boolean setCreationDate(Calendar creationDate) {

		boolean ret = false;

		if (creationDate != null) {
			if (pdfInf.getCreationDate() == null || !pdfInf.getCreationDate().equals(creationDate)) {
				pdfInf.setCreationDate(creationDate);
				changed = true;
				ret = true;
			}
		}
		return ret;
	}

	public Calendar getModificationDate() {
		return pdfInf.getModificationDate();
	}

	public boolean setModificationDate(Calendar modificationDate) {

		boolean ret = false;

		if (modificationDate != null) {
			if (pdfInf.getModificationDate() == null || !pdfInf.getModificationDate().equals(modificationDate)) {
				pdfInf.setModificationDate(modificationDate);
				changed = true;
				ret = true;
			}
		}
		return ret;
	}

	public String getTrapped() {
		return pdfInf.getTrapped();
	}

	public boolean setTrapped(String trapped) {

		boolean ret = false;

		if (trapped != null && !trapped.trim().isEmpty()) {
			if (pdfInf.getTrapped() == null || !pdfInf.getTrapped().equals(trapped)) {
				pdfInf.setTrapped(trapped);
				changed = true;
				ret = true;
			}
		}
		return ret;
	}

	public void printInfoTags() {
		System.out.println("Title   :" + getTitle());
		System.out.println("Author  :" + getAuthor());
		System.out.println("Subject :" + getSubject());
		System.out.println("Keywords:" + getKeywords());
		System.out.println("Creator :" + getCreator());
		System.out.println("Producer:" + getProducer());
		System.out.println("Creation:" + formatDate(getCreationDate()));
		System.out.println("Modific.:" + formatDate(getModificationDate()));
		System.out.println("Trapped :" + getTrapped());
	}

	public boolean save() {
		boolean ret = true;
		// Nothing is written when no tag changed. On failure, changed stays true so a later save
		// retries.
		if (changed) {
			try {
				pdfDoc.save(pdfArq);
			} catch (IOException ioe) {
				ret = false;
			}
			if (ret) {
				changed = false;
			}
		}
		return ret;
	}

	/**
	 * 
	 * @param newName
	 * @return
	 */
	public boolean renameTo(String newName) {

		boolean ret = true;
		File destino = null;

		// The rename runs only when the tags were saved.
		ret = save();

		// verifica se o nome do arquivo mudou...
		destino = new File(newName);
		// File.equals compares paths, so a target that differs only in case still counts as a
		// change.
		if (ret && !destino.equals(pdfArq)) {

			// Um arquivo que já exista com o novo nome não é sobrescrito
			ret = !destino.exists() && pdfArq.renameTo(destino);

			if (ret) {
				pdfArq = destino;
				pdfNom = newName;
			}
		}
		return ret;
	}

	public boolean close() {

		boolean ret = true;

		if (pdfDoc != null) {

			try {
				pdfDoc.close();
			} catch (IOException ioe) {

				ret = false;
			}
			pdfDoc = null;
		}
		return ret;
	}

	public File getFile() {
		return pdfArq;
	}

	/**
	 * 
	 * @throws IOException
	 */
	public void printCatalog() throws IOException {

		PDMetadata metadata = pdfCat.getMetadata();
		if (metadata != null) {
			String string = new String(metadata.toByteArray(), "ISO-8859-1");
			System.out.println("Metadata=" + string);
		}
	}

	/**
	 * 
	 * @param title
	 * @param author
	 * @param subject
	 * @param keywords
	 * @param creator
	 * @param producer
	 * @param creationDate
	 * @param modificationDate
	 * @param trapped
	 * @return
	 */
	public boolean setTagInfo(String title, String author, String subject, String keywords, String creator,
			String producer, Calendar creationDate, Calendar modificationDate, String trapped) {

		boolean changed = false;

		if (setTitle(title)) {
			changed = true;
		}
		if (setAuthor(author)) {
			changed = true;
		}
		if (setSubject(subject)) {
			changed = true;
		}

		if (setKeywords(keywords)) {
			changed = true;
		}

		if (setCreator(creator)) {
			changed = true;
		}

		if (setProducer(producer)) {
			changed = true;
		}

		if (setCreationDate(creationDate)) {
			changed = true;
		}

		if (setModificationDate(modificationDate)) {
			changed = true;
		}

		if (setTrapped(trapped)) {
			changed = true;
		}

		return changed;
	}

	/**
	 * 
	 * @param origem
	 * @param key
	 * @param text
	 * @return
	 */
	public String replaceKey(String origem, String key, String text) {

		String tempStr = text;

		if (tempStr == null) {
			tempStr = "";
		}

		// Every occurrence of key is replaced, and text is trimmed. A null tag gives "", which
		// leaves the separators from the mask in place.
		origem = origem.replace(key, tempStr.trim());

		return origem;
	}

	/**
	 * Retorna o nome do arquivo a ser utilizado com a renomeação.
	 * 
	 * @return Novo nome do arquivo.
	 */
	public String getNameFromTag() {

		String fileName = mascFmt;
		Calendar tempCal = null;

		fileName = replaceKey(fileName, TITLE, pdfInf.getTitle());
		fileName = replaceKey(fileName, AUTHOR, pdfInf.getAuthor());
		fileName = replaceKey(fileName, SUBJECT, pdfInf.getSubject());
		fileName = replaceKey(fileName, KEYWORDS, pdfInf.getKeywords());
		fileName = replaceKey(fileName, CREATOR, pdfInf.getCreator());
		fileName = replaceKey(fileName, PRODUCER, pdfInf.getProducer());

		tempCal = pdfInf.getCreationDate();
		if (tempCal != null) {
			// Only the year is used. Example: a creation date in 2001 gives "[2001]" with the
			// default mask.
			fileName = replaceKey(fileName, CREATION, String.valueOf(tempCal.get(Calendar.YEAR)));
		} else {
			fileName = replaceKey(fileName, CREATION, "");
		}

		tempCal = pdfInf.getModificationDate();
		if (tempCal != null) {
			fileName = replaceKey(fileName, MODIFICATION, formatDate(tempCal));
		} else {
			fileName = replaceKey(fileName, MODIFICATION, "");
		}

		fileName = replaceKey(fileName, TRAPPED, pdfInf.getTrapped());

		// Se tiver mais caracteres a serem 'escapados', colocar aqui...
		fileName = fileName.replace(':', '_');
		fileName = fileName.replace('?', '_');
		fileName = fileName.replace('|', '_');
		fileName = fileName.replace('*', '_');
		fileName = fileName.replace('<', '_');
		fileName = fileName.replace('>', '_');
		fileName = fileName.replace('/', '_');
		fileName = fileName.replace('"', '_');
		fileName = fileName.replace('\\', '_');

		return fileName;
	}

	/**
	 * Formatar uma data para a String resultante.
	 * 
	 * @param date Data que será formatada
	 * @return Formato sugerido para a data.
	 */
	private String formatDate(Calendar date) {

		String retval = null;

		if (date != null) {
			SimpleDateFormat formatter = new SimpleDateFormat();
			retval = formatter.format(date.getTime());
		}

		return retval;
	}

	/**
	 * Extrai as tags do nome do arquivo no formato "Título - Autor (Criador) [Ano].pdf".
	 * 
	 * @return
	 */
	public boolean setInfoFromName() {

		String title = null; // Titulo
		String author = null; // Autor
		String subject = null; // Assunto
		String keywords = null; // Palavras chaves
		String creator = null; // Criador
		String producer = null;
		String trapped = null; // Preso ?

		Calendar creationDate = null; // (ano?) Data criacao
		Calendar modificationDate = null;

		if (mascFmt.equals("")) {
			return false;
		}
		int pHif = pdfNom.lastIndexOf(" - ");

		// Both backslash and slash end the directory.
		int pFimDir = Math.max(pdfNom.lastIndexOf('\\'), pdfNom.lastIndexOf('/'));

		int pAbrPar = pdfNom.lastIndexOf(" (");

		int pFchPar = pdfNom.lastIndexOf(")");

		int pAbrCol = pdfNom.lastIndexOf(" [");

		int pFchCol = pdfNom.lastIndexOf("].");

		int pPnt = pdfNom.lastIndexOf(".");

		int pFchAut = NOK;

		// assume ponto inicial da pasta base se nao existir...
		if (pFimDir == NOK) {
			pFimDir = 0;
		} else {
			pFimDir++;
		}

		// Marks inside the directory do not belong to the file name.
		if (pHif < pFimDir) {
			pHif = NOK;
		}
		if (pAbrPar < pFimDir) {
			pAbrPar = NOK;
		}
		if (pAbrCol < pFimDir) {
			pAbrCol = NOK;
		}

		// AUTOR : não existir, então não estou na sintaxe "Título - Autor (Criador)
		// [Ano].pdf"
		if (pHif != NOK) {

			// The title runs from the end of the directory to the last " - ". Example: "C:\\d\\T -
			// A (C) [2001].pdf" gives title "T".
			title = pdfNom.substring(pFimDir, pHif);

			if (pAbrPar != NOK) {
				pFchAut = pAbrPar;
			} else {
				if (pAbrCol != NOK) {
					pFchAut = pAbrCol;
				} else {
					pFchAut = pPnt;
				}
			}

			// The +3 skips " - ". When the author end falls at or before that point, author is "",
			// which setAuthor then ignores.
			if ((pHif + 3) < pFchAut) {
				author = pdfNom.substring(pHif + 3, pFchAut);
			} else {
				author = "";
			}
		}

		// Por padrão, o "criador" é o nome da biblioteca que gerou o PDF
		// portanto aqui estamos assumindo um default de '()' (parênteses) e padrão '['
		// para o criador nos nomes de arquivos.
		if ((pAbrPar != NOK && pFchPar != NOK) && pFchPar > pAbrPar) {
			// The +2 skips " (".
			creator = pdfNom.substring(pAbrPar + 2, pFchPar);
		}

		if (pAbrCol != NOK && pFchCol != NOK) {

			if (pFchCol > pAbrCol) {

				String ano = null;

				// A difference of 6 means exactly four characters between " [" and "]."; only then
				// is the text taken as a year, when it is made of digits.
				if (pFchCol - pAbrCol == 6) {
					ano = pdfNom.substring(pAbrCol + 2, pFchCol);
				}

				if (ano != null && ano.matches("[0-9]{4}")) {
					creationDate = Calendar.getInstance();
					// clear resets every field, so only the year is set and the remaining fields
					// stay at their defaults.
					creationDate.clear();
					creationDate.set(Calendar.YEAR, Integer.parseInt(ano));
				}
			}
		}

		return setTagInfo(title, author, subject, keywords, creator, producer, creationDate, modificationDate,
				trapped);
	}

	public void printFileTagInfo() {
		printInfoTags();
	}

	/**
	 * 
	 * @throws IOException
	 */
	public void setTagsFromName() throws IOException {

		boolean changed = false;

		changed = setInfoFromName(); // sem gravar alteracoes em disco

		if (changed) {
			// This writes to pdfArq directly and does not reset the changed flag, so a later save
			// or renameTo writes the file again.
			pdfDoc.save(pdfArq);
		}
	}

	public void renameFromTags() throws IOException {

		String newName = null;

		if (dirBase == null) {
			dirBase = pdfArq.getAbsoluteFile().getParent() + File.separator;
		}

		newName = dirBase + getNameFromTag();

		if (!renameTo(newName)) {
			throw new IOException("Não foi possível renomear '" + pdfArq + "' para '" + newName + "'");
		}
	}
}
