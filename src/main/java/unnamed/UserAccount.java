package unnamed;

/**
 * Plain data for one stored login.
 */
public final class UserAccount {

	public String userName;
	public String token;
	public long timestamp;
	public byte kind;

}
