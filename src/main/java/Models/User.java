/*
 * Plain holder of one user ID; an instance never set reads 0.
 */
package Models;

/**
 * The signed-in user as JSONParser.parseVerifyUser reads it: only the UsersID the server sent.
 */
public class User {
	int userID;
	
	public int getUserID() {
		return userID;
	}
	
	public void setUserID(int value) {
		userID = value;
	}
}
