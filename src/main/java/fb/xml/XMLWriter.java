package fb.xml;

/**
 * Classe pour écrire le buffer XML.
 */
public class XMLWriter {
	private StringBuffer buff;
	
	private int line;
	
	/**
	 * Création d'un objet XMLWriter.
	 */
	public XMLWriter(){
		buff = new StringBuffer();
		line = 1;
	}
	
	/**
	 * Indique le numéro de la ligne courante du buffer XML.
	 * @return Le numéro de ligne.
	 */
	public int getLine(){
		return line;
	}
	
	/**
	 * Ajoute une chaîne de caractères au buffer XML.
	 * @param s L'ajout.
	 */
	public void print(String s){
		buff.append(s);
		
		for(int i = 0; i < s.length(); i++){
			if (s.charAt(i) == '\n') line++;
		}
	}
	
	/**
	 * Ajoute une chaîne de caractères au buffer XML,
	 * suivi d'un saut de ligne.
	 * @param s L'ajout.
	 */
	public void println(String s){
		print(s);
		buff.append('\n');
		
		line++;
	}
	
	/**
	 * @see XMLWriter#println
	 * @param c Le caractère ajouté.
	 */
	public void println(char c){
		print(c);
		buff.append('\n');
		
		line++;
	}
	
	/**
	 * @see XMLWriter#print
	 * @param c Le caractère ajouté.
	 */
	public void print(char c){
		buff.append(c);
		if (c == '\n') line++;
	}
	
	/**
	 * Retourne le buffer XML en texte.
	 */
	public String toString(){
		return buff.toString();
	}
}
