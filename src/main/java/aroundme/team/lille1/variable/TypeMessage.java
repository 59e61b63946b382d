package aroundme.team.lille1.variable;

/**
 * Classe contenant l'ensemble des types de message
 *
 */

public enum TypeMessage {
	/**
	 * type = 2 AM
	 * type = 1 PUBLIC
	 */
	PUBLIC(1), AM(2);
	
	private int type = 0;
	
	/**
	 * Codes are explicit, so reordering the constants leaves them unchanged.
	 */
	private TypeMessage(int type) {
	    this.type = type;
	}
	
	/**
	 * Retourne la valeur correspondant au type de message
	 * @return type
	 */
	public int getType(){
		return this.type;
	}
}
