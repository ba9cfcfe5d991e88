package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the stand-in for bbq.php (see BbqServer) holds in memory. Gson fills it from seed.json, so
 * the field names below are the names used in that file. Each server start reads a fresh copy.
 *
 * Endpoints of other areas (feeds, notices, gifts...) add their own lists here, and to seed.json
 * where they need seed rows.
 */
public class Data {

	public static class School {
		public int uid;
		public String realname;
		public String nickname;
	}

	public static class SchoolClass {
		public int classid;
		public String classname;
		public int schooluid;
	}

	public static class Account {
		public long uid;
		/** The login name: an 11-digit phone number. */
		public String username;
		/** Kept in plain text: this is a stand-in. */
		public String password;
		/** 1 parent, 2 teacher, 3 school master. */
		public int groupkey;
		public String nickname;
		public String realname;
		/** "1" male, "2" female, as the app reads it. */
		public String gender;
		public String avartar;
		/** Teachers and masters only: the school they work at. */
		public int schooluid;
		/** Teachers only: the classes they teach. */
		public List<Integer> classids = new ArrayList<Integer>();
		/** Teachers and masters only: the relation shown for them on every baby they see. */
		public int gxid;
		public String gxname;
	}

	/** One family member of a baby: an account, the relation and the rights on the baby. */
	public static class Relative {
		public long uid;
		public int gxid;
		public String gxname;
		/** 1 admin (the family member who manages the baby), 2 plain member. */
		public int qx;
	}

	public static class Baby {
		public int uid;
		public int classid;
		public String realname;
		/** 1 boy, 2 girl. */
		public int gender;
		public int birthyear;
		public int birthmonth;
		public int birthday;
		public String avartar;
		/** 1 when the paid parent-child card is open. */
		public int isqzk;
		public List<Relative> relatives = new ArrayList<Relative>();
	}

	/** What a registered account starts with: its role, and for staff the school and classes. */
	public static class NewAccount {
		public int groupkey;
		public int schooluid;
		public List<Integer> classids = new ArrayList<Integer>();
		public int gxid;
		public String gxname;
	}

	public List<School> schools = new ArrayList<School>();
	public List<SchoolClass> classes = new ArrayList<SchoolClass>();
	public List<Account> accounts = new ArrayList<Account>();
	public List<Baby> babies = new ArrayList<Baby>();
	public NewAccount newAccount = new NewAccount();
	/** Feed tags offered when posting (RspLogin.getDynaimLabels in the app). */
	public List<String> dynalabels = new ArrayList<String>();

	/** Reads the seed from the class path, e.g. "/server/seed.json". */
	public static Data load(String resource) {
		InputStream in = Data.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("seed not found on the class path: " + resource);
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Data data = new Gson().fromJson(reader, Data.class);
			if (data == null) {
				throw new IllegalStateException("seed is empty: " + resource);
			}
			return data;
		} catch (IOException e) {
			throw new IllegalStateException("seed could not be read: " + resource, e);
		}
	}

	public Account accountByUsername(String username) {
		for (Account a : accounts) {
			if (a.username.equals(username)) {
				return a;
			}
		}
		return null;
	}

	public Account accountByUid(long uid) {
		for (Account a : accounts) {
			if (a.uid == uid) {
				return a;
			}
		}
		return null;
	}

	public School school(int uid) {
		for (School s : schools) {
			if (s.uid == uid) {
				return s;
			}
		}
		return null;
	}

	public SchoolClass schoolClass(int classid) {
		for (SchoolClass c : classes) {
			if (c.classid == classid) {
				return c;
			}
		}
		return null;
	}

	/** The relation of an account to a baby, or null when the account is not in its family. */
	public Relative relative(Baby baby, long uid) {
		for (Relative r : baby.relatives) {
			if (r.uid == uid) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The babies an account sees: a parent those of the family, a teacher those of the classes,
	 * a master those of the school.
	 */
	public List<Baby> babiesOf(Account account) {
		List<Baby> list = new ArrayList<Baby>();
		for (Baby b : babies) {
			boolean seen = false;
			if (account.groupkey == 1) {
				seen = relative(b, account.uid) != null;
			} else if (account.groupkey == 2) {
				seen = account.classids.contains(b.classid);
			} else if (account.groupkey == 3) {
				SchoolClass c = schoolClass(b.classid);
				seen = c != null && c.schooluid == account.schooluid;
			}
			if (seen) {
				list.add(b);
			}
		}
		return list;
	}

	/**
	 * The classes an account belongs to: a teacher's own, all classes of a master's school, the
	 * classes of a parent's babies.
	 */
	public List<SchoolClass> classesOf(Account account) {
		List<SchoolClass> list = new ArrayList<SchoolClass>();
		if (account.groupkey == 2) {
			for (int id : account.classids) {
				SchoolClass c = schoolClass(id);
				if (c != null && !list.contains(c)) {
					list.add(c);
				}
			}
		} else if (account.groupkey == 3) {
			for (SchoolClass c : classes) {
				if (c.schooluid == account.schooluid) {
					list.add(c);
				}
			}
		} else {
			for (Baby b : babiesOf(account)) {
				SchoolClass c = schoolClass(b.classid);
				if (c != null && !list.contains(c)) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** The schools of an account: staff their own, a parent those of the babies' classes. */
	public List<School> schoolsOf(Account account) {
		List<School> list = new ArrayList<School>();
		if (account.groupkey == 2 || account.groupkey == 3) {
			School s = school(account.schooluid);
			if (s != null) {
				list.add(s);
			}
		} else {
			for (SchoolClass c : classesOf(account)) {
				School s = school(c.schooluid);
				if (s != null && !list.contains(s)) {
					list.add(s);
				}
			}
		}
		return list;
	}

	public long nextAccountUid() {
		long max = 0;
		for (Account a : accounts) {
			max = Math.max(max, a.uid);
		}
		return max + 1;
	}
}
