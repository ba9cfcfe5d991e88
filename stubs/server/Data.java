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
		/** As the app's FriendAuthority reads it: 1 the main admin, 2 an admin, 3 an audience. */
		public int qx;
		/** What the family calls this member (cmdcode 3, 31); the account's nickname when empty. */
		public String nickname;
		/** How often and when last (seconds) the member looked at the baby's page. */
		public int visit_count;
		public long last_visit;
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
		/** The open invitation code (cmdcode 33), taken once by cmdcode 2; null when none. */
		public String requestcode;
		/** Who asked for that code: the inviter. */
		public long requestcodeBy;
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
	/** Feed tags offered when posting (RspLogin.getDynaLabels in the app). */
	public List<String> dynalabels = new ArrayList<String>();

	// ---- gifts, beans (乐豆) and points (积分): GiftEndpoints ----

	/** A gift of the shop (cmdcode 23); ldcount is its price in beans, 0 free; imgurl a path on this server. */
	public static class Gift {
		public int id;
		public int gifttype;
		public String imgurl;
		public String giftname;
		public int ldcount;
	}

	/** A gift sent to a feed (guid): the sender (uid), the feed's author (touid), which, how many, when (seconds). */
	public static class GiftSent {
		public String guid;
		public long uid;
		public long touid;
		public int giftid;
		public int giftcount;
		public long dateline;
	}

	/** Goods that points buy (cmdcode 48); jifen is the price in points. */
	public static class Goods {
		public int id;
		public String imgurl;
		public String giftname;
		public int jifen;
	}

	/** An account's beans and points; an account without a row has none. */
	public static class Wallet {
		public long uid;
		public int ledou;
		public int jifen;
	}

	/** A change of an account's beans or points (negative when spent), at dateline (seconds). */
	public static class Change {
		public long uid;
		public int amount;
		public long dateline;
	}

	/** Points exchanged by an account for goods. */
	public static class Exchange {
		public long uid;
		public int goodsid;
		public int jifen;
		public long dateline;
	}

	public static class HelpEntry {
		public String title;
		public String content;
	}

	public List<Gift> gifts = new ArrayList<Gift>();
	/** Oldest first. */
	public List<GiftSent> giftsSent = new ArrayList<GiftSent>();
	public List<Goods> goods = new ArrayList<Goods>();
	public List<Wallet> wallets = new ArrayList<Wallet>();
	/** Oldest first. */
	public List<Change> ledouHistory = new ArrayList<Change>();
	/** Oldest first. */
	public List<Change> jifenHistory = new ArrayList<Change>();
	public List<Exchange> exchanges = new ArrayList<Exchange>();
	public List<HelpEntry> help = new ArrayList<HelpEntry>();

	// ---- home tab (HomeEndpoints) and notices, push (NoticeEndpoints) ----

	/** A baby's photo task (cmdcode 56), the counts as the app's PhotoRemindData names them. */
	public static class PhotoTask {
		public int babyuid;
		/** The day the task is for (seconds). */
		public long dateline;
		/** 1 when the task is today's. */
		public int flag;
		/** 1 when all its photos are taken. */
		public int finished;
		public int iprogressbar;
		public int pic_num1;
		public int pic_num2;
		public int pic_num3;
	}

	/** An item of a class's growth archive (cmdcode 55); name is one of the app's daily_report_name. */
	public static class ArchiveItem {
		public int classid;
		public String name;
		public String itemname;
	}

	/** A baby's report of one day (cmdcode 47), as the app's DailyReportData; datetime is yyyyMMdd. */
	public static class DailyReport {
		public int babyuid;
		public String datetime;
		public String zaocan;
		public String zhongcan;
		public String wushui;
		public String heshui;
		public String xxzd;
		public String qingxu;
		public String jkzk;
		public String qt;
	}

	/**
	 * A notice to an account (ruid), as the app's NoticeInfo: tstype 1 a comment on its feed (omode
	 * 1, url the feed's guid), 2 a school notice (omode 2, url its page); dateline in seconds.
	 */
	public static class Notice {
		public long id;
		public long ruid;
		public int tstype;
		public long dateline;
		public int omode;
		public long srcuid;
		public String nickname;
		public String avatar;
		public String url;
		public String content;
		public String imgurl;
	}

	public List<PhotoTask> photoTasks = new ArrayList<PhotoTask>();
	public List<ArchiveItem> archiveItems = new ArrayList<ArchiveItem>();
	public List<DailyReport> dailyReports = new ArrayList<DailyReport>();
	public List<Notice> notices = new ArrayList<Notice>();
	/** The push token of each account (uid), as last sent (cmdcode 57). */
	public java.util.Map<Long, String> pushTokens = new java.util.HashMap<Long, String>();

	// ---- the "more" tab and settings (MineEndpoints, SettingsEndpoints) ----

	/** A delivery address (cmdcode 50-52), as the app's GoodsReceiveData; one per account (uid). */
	public static class Address {
		public int id;
		public long uid;
		public String rceive_name;
		public String phone;
		public String yzbm;
		public String area;
		public String address;
	}

	/** A feedback (cmdcode 35) from an account, with what the app's ReqFeedBack says of the device. */
	public static class Feedback {
		public long uid;
		public String content;
		public String tel;
		public String appver;
		public String ostype;
		public String osver;
		public String phonetype;
		public String network;
		public long dateline;
	}

	/** An invitation SMS (cmdcode 38) the server would send to phone. */
	public static class InvitationSms {
		public long uid;
		public String phone;
		public String requestcode;
		public String text;
		public long dateline;
	}

	public List<Address> addresses = new ArrayList<Address>();
	/** Oldest first. */
	public List<Feedback> feedbacks = new ArrayList<Feedback>();
	/** Oldest first. */
	public List<InvitationSms> invitationSms = new ArrayList<InvitationSms>();

	// ---- feeds and their comments (FeedsEndpoints) ----

	/** A photo of a feed: its key on the photo host (served at files/KEY), when taken (seconds). */
	public static class Photo {
		public String url;
		public long graphtime;
		/** Seed only: the photo is made at start as a plain picture of this colour (RRGGBB). */
		public String color;
	}

	/**
	 * A comment on a feed (guid) by an account (uid), as the app's CommentInfo; a reply names the
	 * comment's author it answers (reuid) and how it was called there (regxname). Times in seconds.
	 */
	public static class Comment {
		public String cguid;
		public String guid;
		public long dateline;
		public long uid;
		public int isreplay;
		public long reuid;
		public String regxname;
		public String content;
		/** The author's role (1 parent, 2 teacher, 3 master) and the relation shown with the name. */
		public int groupkey;
		public int gxid;
		public String gxname;
		public String baobaoname;
		/** 1 deleted. */
		public int flag;
	}

	/**
	 * A feed, as the app's Feeds: dtype 1 of a baby (baobaouid), 2 of a class (classuid), 3 of the
	 * school (schoolid); a baby's feed also holds its class and school, a class's its school.
	 * Times in seconds: dateline when posted, graphtime when its photos were taken.
	 */
	public static class Feed {
		public String guid;
		public int dtype;
		public long creuid;
		public int groupkey;
		public int gxid;
		public String gxname;
		public long baobaouid;
		public String baobaoname;
		public long classuid;
		public String classname;
		public long schoolid;
		public String schoolname;
		public long dateline;
		public long graphtime;
		public String content;
		public String dynatag;
		/** 1 a system post, 2 a daily report (the app's FeedsItemBinder). */
		public int ispajs;
		/** 1 a gallery post (many photos at once). */
		public int ispl;
		public boolean isUseOriginal;
		/** The posting app's task id, so that a post sent again is not stored twice. */
		public long localid;
		/** 1 deleted, since deltime. */
		public int flag;
		public long deltime;
		public List<Photo> attachinfo = new ArrayList<Photo>();
		/** Oldest first. */
		public List<Comment> comments = new ArrayList<Comment>();

		public Comment comment(String cguid) {
			for (Comment c : comments) {
				if (c.cguid.equals(cguid)) {
					return c;
				}
			}
			return null;
		}
	}

	public List<Feed> feeds = new ArrayList<Feed>();

	/** The feed, deleted or not, or null. */
	public Feed feed(String guid) {
		for (Feed f : feeds) {
			if (f.guid.equals(guid)) {
				return f;
			}
		}
		return null;
	}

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

	public Baby baby(long uid) {
		for (Baby b : babies) {
			if (b.uid == uid) {
				return b;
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
	 * a master those of the school; and anyone the babies whose family they joined (cmdcode 2).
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
			if (seen || relative(b, account.uid) != null) {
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

	public Gift gift(int id) {
		for (Gift g : gifts) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	public Goods goods(int id) {
		for (Goods g : goods) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	/** An account's beans and points (e.g. for cmdcode 40's bbq_ld_num, bbq_jifen_num); made empty when absent. */
	public Wallet wallet(long uid) {
		for (Wallet w : wallets) {
			if (w.uid == uid) {
				return w;
			}
		}
		Wallet w = new Wallet();
		w.uid = uid;
		wallets.add(w);
		return w;
	}

	public long nextAccountUid() {
		long max = 0;
		for (Account a : accounts) {
			max = Math.max(max, a.uid);
		}
		return max + 1;
	}
}
