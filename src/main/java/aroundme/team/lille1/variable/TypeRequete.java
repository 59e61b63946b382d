package aroundme.team.lille1.variable;

/**
 * Classe contenant l'ensemble des types de requetes
 *
 */
public enum TypeRequete{
	/**
	 * ADD = 0
	 * UPDATE = 1
	 * DELETE = 2
	 * GET = 3
	 */
	ADD, UPDATE, DELETE, GET
}
