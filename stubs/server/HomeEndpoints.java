package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.BbqServer.Call;
import server.BbqServer.Reply;

/**
 * The home tab's calls of the bbq.php stand-in (see BbqServer): the class's report counts, its
 * growth archive, the photo tasks of its babies and a baby's month of daily reports. The field
 * names are those of the app's mine beans (ReqDailyReportMessage, DailyReportMsgNumber,
 * RspDailyReportMessage, ReqPhotoRemind, RspPhotoRemind/PhotoRemindData, ReqDailyReport,
 * RspDailyReport/DailyReportData).
 */
public class HomeEndpoints {

	public static void register(BbqServer server) {
		server.on(47, true, HomeEndpoints::monthlyReport);
		server.on(55, true, HomeEndpoints::archive);
		server.on(56, true, HomeEndpoints::photoTasks);
		server.on(61, true, HomeEndpoints::reportCounts);
	}

	/**
	 * cmdcode 61, mod=member&ac=jiaoshi_dailyreport. para {classid}. data {pztx_num: the babies of
	 * the class with the photo service open whose task is not finished, baogao_num: the items of
	 * the class's growth archive}.
	 */
	static Reply reportCounts(Call call) {
		Data.SchoolClass c = ownClass(call);
		if (c == null) {
			return refusal(call);
		}
		int photos = 0;
		for (Data.PhotoTask t : tasksOf(call.data(), c)) {
			Data.Baby b = call.data().baby(t.babyuid);
			if (b.isqzk == 1 && t.finished == 0) {
				photos++;
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("pztx_num", photos);
		out.addProperty("baogao_num", itemsOf(call.data(), c).size());
		return Reply.ok(out);
	}

	/** cmdcode 55, mod=bbq&ac=dayreport. para {classid}. data {arrdata: [{name, itemname}]}. */
	static Reply archive(Call call) {
		Data.SchoolClass c = ownClass(call);
		if (c == null) {
			return refusal(call);
		}
		JsonArray arr = new JsonArray();
		for (Data.ArchiveItem item : itemsOf(call.data(), c)) {
			JsonObject o = new JsonObject();
			o.addProperty("name", item.name);
			o.addProperty("itemname", item.itemname);
			arr.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("arrdata", arr);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 56, mod=member&ac=photoreminder. para {classid}. data {arr: PhotoRemindData of each
	 * task of the class's babies, in the babies' order}; qzkbz is the baby's isqzk.
	 */
	static Reply photoTasks(Call call) {
		Data.SchoolClass c = ownClass(call);
		if (c == null) {
			return refusal(call);
		}
		JsonArray arr = new JsonArray();
		for (Data.PhotoTask t : tasksOf(call.data(), c)) {
			Data.Baby b = call.data().baby(t.babyuid);
			JsonObject o = new JsonObject();
			o.addProperty("uid", b.uid);
			o.addProperty("baobaoname", b.realname);
			o.addProperty("avatar", b.avartar == null ? "" : b.avartar);
			o.addProperty("qzkbz", b.isqzk);
			o.addProperty("dateline", t.dateline);
			o.addProperty("flag", t.flag);
			o.addProperty("finished", t.finished);
			o.addProperty("iprogressbar", t.iprogressbar);
			o.addProperty("pic_num1", t.pic_num1);
			o.addProperty("pic_num2", t.pic_num2);
			o.addProperty("pic_num3", t.pic_num3);
			arr.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("arr", arr);
		return Reply.ok(out);
	}

	/**
	 * cmdcode 47, mod=jkda&ac=bbmonthdata. para {uid (a baby the caller sees), year, month}.
	 * data {arr: 31 flags, entry i = 1 when day i + 1 has a report, arrdata: the month's reports
	 * (DailyReportData, datetime yyyyMMdd), by day}.
	 */
	static Reply monthlyReport(Call call) {
		Long uid = call.num("uid");
		Long year = call.num("year");
		Long month = call.num("month");
		if (uid == null || year == null || month == null) {
			return Reply.badParam("缺少 uid、year 或 month");
		}
		if (year < 1900 || year > 9999 || month < 1 || month > 12) {
			return Reply.badParam("year 或 month 不正确");
		}
		Data.Baby baby = call.data().baby(uid.intValue());
		if (baby == null || !call.data().babiesOf(call.account()).contains(baby)) {
			return Reply.refuse(BbqServer.RES_REFUSED, "没有这个宝宝");
		}
		String prefix = String.format("%04d%02d", year, month);
		int[] days = new int[31];
		List<Data.DailyReport> reports = new ArrayList<Data.DailyReport>();
		for (Data.DailyReport r : call.data().dailyReports) {
			if (r.babyuid == baby.uid && r.datetime != null && r.datetime.length() == 8
					&& r.datetime.startsWith(prefix)) {
				reports.add(r);
				days[Integer.parseInt(r.datetime.substring(6)) - 1] = 1;
			}
		}
		reports.sort((a, b) -> a.datetime.compareTo(b.datetime));
		JsonArray arr = new JsonArray();
		for (int d : days) {
			arr.add(d);
		}
		JsonArray arrdata = new JsonArray();
		for (Data.DailyReport r : reports) {
			JsonObject o = new JsonObject();
			o.addProperty("datetime", r.datetime);
			o.addProperty("zaocan", r.zaocan);
			o.addProperty("zhongcan", r.zhongcan);
			o.addProperty("wushui", r.wushui);
			o.addProperty("heshui", r.heshui);
			o.addProperty("xxzd", r.xxzd);
			o.addProperty("qingxu", r.qingxu);
			o.addProperty("jkzk", r.jkzk);
			o.addProperty("qt", r.qt);
			arrdata.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("arr", arr);
		out.add("arrdata", arrdata);
		return Reply.ok(out);
	}

	/** The class named by para classid when the caller belongs to it, else null (see refusal). */
	private static Data.SchoolClass ownClass(Call call) {
		Long classid = call.num("classid");
		if (classid == null) {
			return null;
		}
		Data.SchoolClass c = call.data().schoolClass(classid.intValue());
		return c != null && call.data().classesOf(call.account()).contains(c) ? c : null;
	}

	/** Why ownClass gave null. */
	private static Reply refusal(Call call) {
		if (call.num("classid") == null) {
			return Reply.badParam("缺少 classid");
		}
		return Reply.refuse(BbqServer.RES_REFUSED, "不是您的班级");
	}

	private static List<Data.PhotoTask> tasksOf(Data data, Data.SchoolClass c) {
		List<Data.PhotoTask> list = new ArrayList<Data.PhotoTask>();
		for (Data.Baby b : data.babies) {
			if (b.classid != c.classid) {
				continue;
			}
			for (Data.PhotoTask t : data.photoTasks) {
				if (t.babyuid == b.uid) {
					list.add(t);
				}
			}
		}
		return list;
	}

	private static List<Data.ArchiveItem> itemsOf(Data data, Data.SchoolClass c) {
		List<Data.ArchiveItem> list = new ArrayList<Data.ArchiveItem>();
		for (Data.ArchiveItem item : data.archiveItems) {
			if (item.classid == c.classid) {
				list.add(item);
			}
		}
		return list;
	}
}
