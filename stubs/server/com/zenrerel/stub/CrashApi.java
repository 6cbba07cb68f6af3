package com.zenrerel.stub;

/*
 * Backend stand-in for the crash-report URL (crash.example/analysis/upcrash.php): slat, sign and
 * crashStr are stored; the report's first lines go to stderr so crashes show in the build log.
 */
public class CrashApi {

	public static void register(Router r) {
		r.path("analysis/upcrash.php", new Router.Handler() {
			@Override
			public Reply handle(Call c) {
				return report(c);
			}
		});
	}

	static Reply report(Call c) {
		State.CrashReport report = new State.CrashReport();
		report.time = State.now();
		report.slat = c.param("slat");
		report.sign = c.param("sign");
		report.text = c.param("crashStr");
		State.get().crashReports.add(report);
		String text = report.text.replace("</br>", "");
		if (text.length() > 600) {
			text = text.substring(0, 600) + "...";
		}
		System.err.println("[backend stand-in] crash report:\n" + text);
		return Reply.ok();
	}
}
