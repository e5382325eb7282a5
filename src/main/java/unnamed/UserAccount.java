package unnamed;

/**
 * Plain data for one stored login. The last login is kept in the "login" record store as record
 * tag 1, and fills the login page's "name" and "pwd" fields when the page is shown again.
 */
public final class UserAccount {

	public String userName;
	public String token;
	public long timestamp;
	public byte kind;

	/**
	 * Saves what was typed into the form's "name" and "pwd" fields; a form without both saves
	 * nothing.
	 */
	public static void save(Form form) {
		if (form == null || !(form.root.findByName("name") instanceof EditableTextItem)
				|| !(form.root.findByName("pwd") instanceof EditableTextItem)) {
			return;
		}
		UserAccount a = new UserAccount();
		a.userName = ((EditableTextItem) form.root.findByName("name")).value;
		a.token = ((EditableTextItem) form.root.findByName("pwd")).value;
		a.timestamp = System.currentTimeMillis();
		// The whole buffer is stored, so it is sized to the tag and the fields exactly.
		PacketBuffer b = new PacketBuffer(14 + 2 * (a.userName.length() + a.token.length()));
		b.writeByte(1).writeString(a.userName).writeString(a.token).writeLong(a.timestamp).writeByte(a.kind);
		RecordStoreUtil.saveRecordFrom("login", b);
	}

	/**
	 * The stored login, or null when none was saved.
	 */
	public static UserAccount load() {
		PacketBuffer b = new PacketBuffer(1);
		if (!RecordStoreUtil.loadRecordInto("login", 1, b)) {
			return null;
		}
		b.reset();
		UserAccount a = new UserAccount();
		a.userName = b.readString();
		a.token = b.readString();
		a.timestamp = b.readLong();
		a.kind = b.readByte();
		return a;
	}

	/**
	 * Fills the form's "name" and "pwd" fields from the stored login, as if typed (a mode 112
	 * field shows the mask).
	 */
	public static void fill(Form form) {
		UserAccount a = load();
		if (a != null) {
			put(form.root.findByName("name"), a.userName);
			put(form.root.findByName("pwd"), a.token);
		}
	}

	private static void put(Widget field, String s) {
		if (field instanceof EditableTextItem) {
			EditableTextItem item = (EditableTextItem) field;
			item.value = s;
			item.content = item.inputMode == 112 ? EditableTextItem.maskText(s) : s;
		}
	}
}
