package GSW.AddinTimer;

public class Page {
	public long id;
	public String name = "";
	public int imageSort = -1;

	public Page(long id, String name, int imageSort) {
		this.name = name;
		this.imageSort = imageSort;
		this.id = id;
	}

	public Page(String formatStr) {
		this.fromFormatString(formatStr);
	}

	public Page(String name, int imageSort) {
		this.name = name;
		this.imageSort = imageSort;
		this.id = Setting.Idor.newId();
	}

	@Override
	public Page clone() {
		return new Page(this.id, this.name, this.imageSort);
	}

	/**
	 * The format is id$name$imageSort, for example "5$Home$2". A '$' inside name stays in the
	 * name: the fields between the first and the last are joined again. Null or empty input
	 * leaves every field unchanged.
	 */
	public void fromFormatString(String format) {
		if (!Helper.IsNullOrEmpty(format)) {
			String[] strs = format.split("\\$");
			int n = 0;
			id = Long.parseLong(strs[n++]);
			name = strs[n++];
			while (n < strs.length - 1) {
				name += "$" + strs[n++];
			}
			imageSort = Integer.parseInt(strs[n++]);
		}
	}

	public String toFormatString() {
		return String.format("%d$%s$%d", id, name, imageSort);
	}
}
