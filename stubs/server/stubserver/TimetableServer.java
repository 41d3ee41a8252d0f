/*
 * Timetable server replacement (a stand-in in stubs/): a small working replacement of the timetable server the app
 * talks to (hosts www.timetables.example, www.jr-data.example, www.timetable.example, www.timetable-server.example,
 * www.transit-data.example, transit-data.example), with plain stand-ins of the ads service (ListAdvertJSON and its
 * pages) and of the place-search service (https://maps.googleapis.com/maps/api/place/textsearch/json). Every answer is
 * computed from the data in stubs/server/timetable.txt: the data files of a packet (/jrdata/city/packet/name.dat) in
 * the layouts TLoadData's offline readers read, and the JSON lists in the fields its online parsers read.
 *
 * It works as an HTTP proxy on a free local port: start() returns the port and useAsProxy(port) sets the JVM's
 * standard proxy properties (http.proxyHost/Port, https.proxyHost/Port) and the trust store, so the app's own URLs
 * reach it unchanged. Requests come in absolute form (GET http://host/path?query) whatever the host; https comes as
 * CONNECT, answered with TLS for maps.googleapis.com from the key store stubs/server/maps.googleapis.com.jks, made by
 *   keytool -genkeypair -alias maps.googleapis.com -keyalg RSA -keysize 2048 -validity 36500 -dname CN=maps.googleapis.com -ext SAN=dns:maps.googleapis.com -storetype JKS -keystore stubs/server/maps.googleapis.com.jks -storepass stubserver -keypass stubserver
 * Paths are resolved from the working directory, the project's base directory. Alone, from there:
 *   javac -d /tmp/stubserver stubs/server/stubserver/TimetableServer.java && java -cp /tmp/stubserver stubserver.TimetableServer
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class TimetableServer {

	public static final String DIR = "stubs/server/", KEYSTORE = DIR + "maps.googleapis.com.jks", PASSWORD = "stubserver";

	public static class Mesto {
		public int id;
		public String nazev;
		public List<int[]> pakety = new ArrayList<int[]>(); // number, version, from, to (yyyymmdd)
		public List<String[]> reklamy = new ArrayList<String[]>(), mista = new ArrayList<String[]>(), zastavky = new ArrayList<String[]>();
		public List<Poznamka> poznamky = new ArrayList<Poznamka>();
		public Map<Integer, List<Poznamka>> kalendar = new LinkedHashMap<Integer, List<Poznamka>>(); // yyyymmdd
		public List<Linka> linky = new ArrayList<Linka>();
	}

	public static class Poznamka {
		public int id;
		public long code;
		public boolean casova;
		public String oznaceni, popis;
	}

	public static class Linka {
		public String nazev, smerA, smerB;
		public char doprava;
		public int[] trasa;
		public boolean[] prestup;
		public Map<Integer, int[]> chrono = new LinkedHashMap<Integer, int[]>(); // id -> direction, then minutes by route index (-1 skipped)
		public List<Spoj> spoje = new ArrayList<Spoj>();
	}

	public static class Spoj {
		public int id, chrono, smer, start;
		public int[] min;
		public long code;
		public List<Poznamka> poznamky = new ArrayList<Poznamka>();
		public List<int[]> chrono_poznamky = new ArrayList<int[]>(); // route index, note
	}

	static List<Mesto> mesta;

	// ----------------------------------------------------------------------------------------------- start

	public static synchronized int start() throws Exception {
		if (mesta == null) mesta = load(new File(DIR + "timetable.txt"));
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread("TimetableServer") {
			public void run() {
				while (true) {
					try { serve(server.accept()); } catch (IOException e) { return; }
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public static void useAsProxy(int port) {
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", String.valueOf(port));
		System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
	}

	public static void main(String[] args) throws Exception {
		int port = start();
		System.out.println("Timetable server replacement: proxy on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port
				+ " (-Dhttp.proxyHost/-Dhttp.proxyPort, -Dhttps.proxyHost/-Dhttps.proxyPort, -Djavax.net.ssl.trustStore="
				+ new File(KEYSTORE).getAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + ")");
		Thread.currentThread().join();
	}

	// ----------------------------------------------------------------------------------------------- data

	static int datum(String d) { // D.M.YYYY or YYYY-MM-DD to yyyymmdd
		String[] p = d.trim().split("[.-]");
		return p[0].length() == 4 ? Integer.parseInt(p[0]) * 10000 + Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2])
				: Integer.parseInt(p[2]) * 10000 + Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[0]);
	}

	static int cas(String hhmm) { return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3)); }

	static Poznamka poznamka(Mesto m, String oznaceni) {
		for (Poznamka p : m.poznamky) if (p.oznaceni.equals(oznaceni)) return p;
		throw new IllegalArgumentException("no note " + oznaceni);
	}

	public static List<Mesto> load(File file) throws IOException {
		List<Mesto> ret = new ArrayList<Mesto>();
		Mesto m = null;
		Linka l = null;
		long code = 1;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split(";", -1);
			if (f[0].equals("city")) { m = new Mesto(); m.id = Integer.parseInt(f[1]); m.nazev = f[2]; ret.add(m); code = 1; }
			if (f[0].equals("packet")) m.pakety.add(new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[4]), datum(f[2]), datum(f[3]) });
			if (f[0].equals("advert")) m.reklamy.add(new String[] { f[1], f[2] });
			if (f[0].equals("place")) m.mista.add(Arrays.copyOfRange(f, 1, 5));
			if (f[0].equals("stop")) m.zastavky.add(new String[] { f[1], f.length > 2 ? f[2] : null, f.length > 3 ? f[3] : null });
			if (f[0].equals("note")) {
				Poznamka p = new Poznamka();
				p.id = m.poznamky.size() + 1;
				p.oznaceni = f[1];
				p.casova = f[2].equals("1");
				p.popis = f[3];
				// each time note gets its own bit, in file order, as TLoadData.getPoznamkyDataOffLine gives them
				if (p.casova) { p.code = code; code *= 2; }
				m.poznamky.add(p);
			}
			if (f[0].equals("calendar")) {
				List<Poznamka> pp = new ArrayList<Poznamka>();
				for (int i = 2; i < f.length; i++) pp.add(poznamka(m, f[i]));
				m.kalendar.put(datum(f[1]), pp);
			}
			if (f[0].equals("line")) {
				l = new Linka();
				l.nazev = f[1];
				l.doprava = f[2].charAt(0);
				l.smerA = f.length > 3 && !f[3].isEmpty() ? f[3] : null;
				l.smerB = f.length > 4 && !f[4].isEmpty() ? f[4] : null;
				m.linky.add(l);
			}
			if (f[0].equals("route")) {
				l.trasa = new int[f.length - 1];
				for (int i = 1; i < f.length; i++) l.trasa[i - 1] = Integer.parseInt(f[i]);
			}
			if (f[0].equals("pattern")) {
				int smer = Integer.parseInt(f[2]), n = l.trasa.length;
				int[] chrono = new int[n + 1];
				chrono[0] = smer;
				for (int i = 0; i < n; i++) chrono[1 + (smer == 0 ? i : n - 1 - i)] = f[3 + i].equals("-") ? -1 : Integer.parseInt(f[3 + i]);
				l.chrono.put(Integer.parseInt(f[1]), chrono);
			}
			if (f[0].equals("trips")) {
				int id = Integer.parseInt(f[1]);
				for (int t = cas(f[2]); t <= cas(f[3]); t += Integer.parseInt(f[4])) {
					Spoj s = new Spoj();
					s.chrono = id;
					s.smer = l.chrono.get(id)[0];
					s.min = Arrays.copyOfRange(l.chrono.get(id), 1, l.trasa.length + 1);
					s.start = t;
					for (int i = 5; i < f.length; i++) {
						int c = f[i].lastIndexOf(':');
						if (c > 0) s.chrono_poznamky.add(new int[] { Integer.parseInt(f[i].substring(c + 1)) - 1, poznamka(m, f[i].substring(0, c)).id });
						else { s.poznamky.add(poznamka(m, f[i])); s.code |= poznamka(m, f[i]).code; }
					}
					l.spoje.add(s);
				}
			}
		}
		for (Mesto mm : ret) for (Linka ll : mm.linky) {
			// trips of a line in direction A, then B, each by departure; a trip's id is its place in that order
			List<Spoj> ss = new ArrayList<Spoj>();
			for (int smer = 0; smer < 2; smer++) for (int t = 0; t < 24 * 60; t++) for (Spoj s : ll.spoje) if (s.smer == smer && s.start == t) ss.add(s);
			for (int i = 0; i < ss.size(); i++) ss.get(i).id = i;
			ll.spoje = ss;
			// a transfer point as TLoadData.setPrestupniBody finds it: another line passes the stop with another
			// previous or next stop
			ll.prestup = new boolean[ll.trasa.length];
			for (int k = 0; k < ll.trasa.length; k++) for (Linka o : mm.linky) for (int j = 0; o != ll && j < o.trasa.length; j++) {
				if (o.trasa[j] != ll.trasa[k]) continue;
				int p = k > 0 ? ll.trasa[k - 1] : -1, d = k < ll.trasa.length - 1 ? ll.trasa[k + 1] : -1;
				if (j > 0 && o.trasa[j - 1] != p) ll.prestup[k] = true;
				if (j < o.trasa.length - 1 && o.trasa[j + 1] != d) ll.prestup[k] = true;
			}
		}
		return ret;
	}

	static Mesto mesto(String id) {
		for (Mesto m : mesta) if (String.valueOf(m.id).equals(id)) return m;
		return null;
	}

	static int[] paket(Mesto m, String cislo) {
		for (int[] p : m.pakety) if (String.valueOf(p[0]).equals(cislo)) return p;
		return null;
	}

	static Linka linka(Mesto m, String nazev) {
		for (Linka l : m.linky) if (l.nazev.equals(nazev.trim())) return l;
		return null;
	}

	static int konecna(Spoj s) { // route index of the trip's last stop
		int k = -1;
		for (int i = 0; i < s.min.length; i++) if (s.min[i] >= 0 && (k == -1 || (s.smer == 0) == (i > k))) k = i;
		return k;
	}

	static boolean stavi(Linka l, int k, int smer) { // a trip of that direction departs from route index k
		for (Spoj s : l.spoje) if (s.smer == smer && s.min[k] >= 0 && konecna(s) != k) return true;
		return false;
	}

	// the time notes that run on a date: its calendar exception, else the weekday's marks
	static long code(Mesto m, int datum) {
		long code = 0;
		int den = LocalDate.of(datum / 10000, datum / 100 % 100, datum % 100).getDayOfWeek().getValue();
		for (Poznamka p : m.poznamky) {
			if (m.kalendar.containsKey(datum)) { if (m.kalendar.get(datum).contains(p)) code |= p.code; }
			else if (p.casova && (p.oznaceni.equals(String.valueOf(den)) || (p.oznaceni.equals("X") && den <= 5) || (p.oznaceni.equals("+") && den == 7))) code |= p.code;
		}
		return code;
	}

	static boolean jede(Spoj s, long code) { return s.code == 0 || (s.code & code) != 0; }

	static boolean platny(int[] paket, int datum) { return paket != null && paket[2] <= datum && datum <= paket[3]; }

	// ----------------------------------------------------------------------------------------------- .dat files

	static class Out extends ByteArrayOutputStream {
		Out n(int bytes, int value) { for (int i = bytes - 1; i >= 0; i--) write(value >> (8 * i)); return this; }
		Out s(String text) { byte[] b = text.getBytes(StandardCharsets.UTF_8); write(b.length); write(b, 0, b.length); return this; }
	}

	static byte[] dat(Mesto m, int[] paket, String name) {
		Out o = new Out();
		if (name.equals("zastavky")) {
			o.n(2, m.zastavky.size());
			for (int i = 0; i < m.zastavky.size(); i++) o.n(1, linky(m, i + 1).size() > 1 ? 2 : 0).s(m.zastavky.get(i)[0]);
		} else if (name.equals("body")) {
			List<Integer> body = new ArrayList<Integer>();
			for (int i = 1; i <= m.zastavky.size(); i++) if (linky(m, i).size() > 1) body.add(i);
			o.n(2, body.size());
			for (int id : body) o.n(2, id);
		} else if (name.equals("poznamky")) {
			o.n(2, m.poznamky.size());
			for (Poznamka p : m.poznamky) o.n(1, p.casova ? 2 : 1).s(p.oznaceni).s(p.popis);
		} else if (name.equals("kalendar") || name.equals("jrtypes")) {
			int n = 0;
			for (List<Poznamka> pp : m.kalendar.values()) n += pp.size();
			o.n(2, n);
			for (int d : m.kalendar.keySet()) for (Poznamka p : m.kalendar.get(d)) o.n(1, d % 100).n(1, d / 100 % 100).n(1, d / 10000 - 2000).n(1, p.id);
		} else if (name.equals("linky") || name.equals("chrono") || name.equals("spoje")) {
			Out chrono = new Out(), spoje = new Out();
			o.n(1, m.linky.size());
			for (Linka l : m.linky) {
				String nazev = (l.nazev + "      ").substring(0, 6);
				boolean a = false, b = false;
				for (Spoj s : l.spoje) { a |= s.smer == 0; b |= s.smer == 1; }
				o.write(nazev.getBytes(StandardCharsets.UTF_8), 0, 6);
				o.n(1, "TAO".indexOf(l.doprava)).n(3, spoje.size()).n(3, chrono.size());
				o.n(1, paket[2] % 100).n(1, paket[2] / 100 % 100).n(1, paket[2] / 10000 - 2000);
				o.n(1, paket[3] % 100).n(1, paket[3] / 100 % 100).n(1, paket[3] / 10000 - 2000).n(1, a ? 1 : 0).n(1, b ? 1 : 0);
				if (m.id == 1 || m.id == 2) {
					o.n(1, (l.smerA != null ? 2 : 0) + (l.smerB != null ? 1 : 0));
					if (l.smerA != null) o.s(l.smerA);
					if (l.smerB != null) o.s(l.smerB);
				}
				int n = l.trasa.length;
				chrono.n(1, l.chrono.size()).n(1, n);
				for (int k = 0; k < n; k++) chrono.n(2, l.trasa[k]).s("").n(1, k + 1).n(1, (stavi(l, k, 0) ? 0x80 : 0) | (stavi(l, k, 1) ? 0x40 : 0));
				for (int id : l.chrono.keySet()) {
					int[] c = l.chrono.get(id);
					int predchozi = 0;
					chrono.n(1, id).n(1, c[0]);
					// in travel order, each the minutes from the stop before, 255 where the trip doesn't stop
					for (int i = 0; i < n; i++) {
						int k = 1 + (c[0] == 0 ? i : n - 1 - i);
						if (c[k] < 0) chrono.n(1, 0).n(1, 255);
						else { chrono.n(1, 1).n(1, c[k] - predchozi); predchozi = c[k]; }
					}
				}
				spoje.n(2, l.spoje.size());
				for (Spoj s : l.spoje) {
					spoje.n(1, s.chrono).n(1, s.start / 60).n(1, s.start % 60);
					spoje.n(1, s.poznamky.size() * 4 + s.smer * 2 + (s.chrono_poznamky.isEmpty() ? 0 : 1));
					for (Poznamka p : s.poznamky) spoje.n(1, p.id);
					if (!s.chrono_poznamky.isEmpty()) {
						spoje.n(1, s.chrono_poznamky.size());
						for (int[] c : s.chrono_poznamky) spoje.n(1, c[0] + 1).n(paket[1] == 1 ? 2 : 1, c[1]);
					}
				}
			}
			if (name.equals("chrono")) return chrono.toByteArray();
			if (name.equals("spoje")) return spoje.toByteArray();
		} else return null;
		return o.toByteArray();
	}

	static List<Linka> linky(Mesto m, int zastavka) {
		List<Linka> ret = new ArrayList<Linka>();
		for (Linka l : m.linky) for (int id : l.trasa) if (id == zastavka && !ret.contains(l)) ret.add(l);
		return ret;
	}

	static int index(Linka l, int zastavka) {
		for (int k = 0; k < l.trasa.length; k++) if (l.trasa[k] == zastavka) return k;
		return -1;
	}

	// ----------------------------------------------------------------------------------------------- JSON

	static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) sb.append(',');
			sb.append(text(kv[i])).append(':').append(kv[i + 1] instanceof String ? text(kv[i + 1]) : String.valueOf(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	static String text(Object o) {
		return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String hhmm(int cas, String sep) { return (cas / 60 < 10 ? "0" : "") + cas / 60 + sep + (cas % 60 < 10 ? "0" : "") + cas % 60; }

	static String packets(List<int[]> pakety) {
		List<String> ret = new ArrayList<String>();
		for (int[] p : pakety) ret.add(json("packet", p[0], "platnost_od_D", p[2] % 100, "platnost_od_M", p[2] / 100 % 100, "platnost_od_Y", p[2] / 10000,
				"platnost_do_D", p[3] % 100, "platnost_do_M", p[3] / 100 % 100, "platnost_do_Y", p[3] / 10000, "version", p[1]));
		return ret.toString();
	}

	static String answer(String name, Map<String, String> q) {
		Mesto m = mesto(q.get("location"));
		if (m == null) return null;
		int[] paket = paket(m, q.get("packet"));
		Linka l = q.containsKey("linka") ? linka(m, q.get("linka")) : null;
		List<String> ret = new ArrayList<String>();
		if (name.equals("ListPacketJSON_1.php")) {
			int dnes = datum(LocalDate.now().toString());
			List<int[]> pp = new ArrayList<int[]>();
			for (int[] p : m.pakety) if (platny(p, dnes)) pp.add(p);
			for (int[] p : m.pakety) if (!platny(p, dnes)) pp.add(p);
			return packets(pp);
		}
		if (name.equals("ListPacketsJSON_1.php")) return packets(m.pakety);
		if (name.equals("ListAdvertJSON_1.php")) for (String[] r : m.reklamy) ret.add(json("url", r[0], "delka", Integer.parseInt(r[1])));
		if (name.equals("DepartureMapForMobile.php")) {
			for (int i = 0; i < m.zastavky.size(); i++) if (m.zastavky.get(i)[1] != null)
				ret.add("<li>" + m.zastavky.get(i)[0] + " (" + m.zastavky.get(i)[1] + ", " + m.zastavky.get(i)[2] + ")</li>");
			return "<html><head><meta charset=\"utf-8\"><title>" + m.nazev + "</title></head><body><ul>" + String.join("", ret) + "</ul></body></html>";
		}
		if (name.equals("ListZastavkyJSON_1.php")) for (int i = 0; i < m.zastavky.size(); i++) {
			String[] z = m.zastavky.get(i);
			ret.add(json("idzastavky", i + 1, "nazev", z[0], "loca", z[1] == null ? null : z[1], "locb", z[2] == null ? null : z[2]));
		}
		if (name.equals("ListPoznamkyJSON_1.php")) for (Poznamka p : m.poznamky)
			ret.add(json("id_poznamky", p.id, "casova", p.casova ? 1 : 0, "zobrazovat", p.casova ? 0 : 1, "oznaceni", p.oznaceni, "popis", p.popis));
		if (name.equals("ListLinkyJSON_1.php")) for (Linka ll : m.linky) {
			int k = q.containsKey("zastavka") ? index(ll, Integer.parseInt(q.get("zastavka"))) : 0;
			if (k >= 0 && (!q.containsKey("zastavka") || stavi(ll, k, 0) || stavi(ll, k, 1)))
				ret.add(json("idlinky", ll.nazev, "nazev", ll.nazev, "doprava", String.valueOf(ll.doprava)));
		}
		if (name.equals("ListSmeryJSON_1.php")) for (int smer = 0; smer < 2; smer++) {
			int spoju = 0, k = smer == 0 ? l.trasa.length - 1 : 0;
			for (Spoj s : l.spoje) if (s.smer == smer) spoju++;
			String popis = smer == 0 ? l.smerA : l.smerB;
			if (spoju > 0) ret.add(json("smer", popis != null ? popis : m.zastavky.get(l.trasa[k] - 1)[0], "ab", smer, "spoju", spoju, "tarif", k + 1));
		}
		if (name.equals("ListTrasyJSON_1.php")) for (int i = 0, n = l.trasa.length; i < n; i++) {
			int k = "1".equals(q.get("smer")) ? n - 1 - i : i;
			ret.add(json("idzastavky", l.trasa[k], "tarif", k + 1, "nazev", m.zastavky.get(l.trasa[k] - 1)[0], "staviA", stavi(l, k, 0) ? 1 : 0, "staviB", stavi(l, k, 1) ? 1 : 0));
		}
		if (name.equals("ListSpojeJSON_1.php")) {
			int datum = datum(q.get("datum")), k = Integer.parseInt(q.get("tarif")) - 1, smer = Integer.parseInt(q.get("smer"));
			for (Spoj s : l.spoje) {
				if (s.smer != smer || !platny(paket, datum) || !jede(s, code(m, datum)) || s.min[k] < 0 || konecna(s) == k) continue;
				List<Object> kv = new ArrayList<Object>(Arrays.asList("id_spoje", s.id, "HH", (s.start + s.min[k]) / 60, "MM", (s.start + s.min[k]) % 60, "konecna", konecna(s) + 1));
				for (int p = 0; p < 10; p++) kv.addAll(Arrays.asList("pk" + (p + 1), p < s.poznamky.size() ? s.poznamky.get(p).id : 0));
				List<Integer> chpk = new ArrayList<Integer>();
				for (int[] c : s.chrono_poznamky) if (c[0] == k) chpk.add(c[1]);
				for (int p = 0; p < 11; p++) kv.addAll(Arrays.asList("chpk" + (p + 1), p < chpk.size() ? chpk.get(p) : 0));
				ret.add(json(kv.toArray()));
			}
		}
		if (name.equals("ListOdjezdyJSON_1.php")) {
			// as TSharedData.getOdjezdyLinek: of each line and direction the first pocet trips (one without pocet) that leave the stop after cas
			int datum = datum(q.get("datum")), cas = Integer.parseInt(q.get("cas")), zastavka = Integer.parseInt(q.get("zastavka"));
			int pocet = q.containsKey("pocet") ? Integer.parseInt(q.get("pocet")) : 1;
			List<Object[]> odjezdy = new ArrayList<Object[]>();
			for (Linka ll : linky(m, zastavka)) for (int smer = 0; smer < 2 && platny(paket, datum); smer++) {
				int k = index(ll, zastavka), n = 0;
				for (Spoj s : ll.spoje) {
					if (s.smer != smer || !jede(s, code(m, datum)) || s.min[k] < 0 || konecna(s) == k || s.start + s.min[k] <= cas) continue;
					odjezdy.add(new Object[] { s.start + s.min[k], json("c_linky", ll.nazev, "nazev_linky", ll.nazev, "doprava", String.valueOf(ll.doprava),
							"HH", (s.start + s.min[k]) / 60, "MM", (s.start + s.min[k]) % 60, "smer", smer, "c_tarif", k + 1, "id_spoje", s.id, "chrono", s.chrono,
							"konecnac_zast", ll.trasa[konecna(s)]) });
					if (++n >= pocet) break;
				}
			}
			for (int t = 0; t < 48 * 60; t++) for (Object[] o : odjezdy) if ((Integer) o[0] == t) ret.add((String) o[1]);
		}
		if (name.equals("ListJizdaJSON_1.php")) {
			Spoj s = l.spoje.get(Integer.parseInt(q.get("spoj")));
			for (int i = 0, n = s.min.length; i < n; i++) {
				int k = s.smer == 0 ? i : n - 1 - i, t = s.min[k] < 0 ? -1 : s.start + s.min[k];
				ret.add(json("cas", t < 0 ? "-- : --" : hhmm(t, " : "), "tarif", k + 1, "icas", t));
			}
		}
		if (name.equals("ListSpojeniJSON_1.php") || name.equals("JR_android.php") && "2".equals(q.get("type"))) {
			boolean web = name.equals("JR_android.php");
			List<List<Object[]>> spojeni = spojeni(m, paket, datum(q.get("datum")), Integer.parseInt(q.get(web ? "odz" : "pocatek")),
					Integer.parseInt(q.get(web ? "doz" : "cil")), Integer.parseInt(q.get(web ? "hh" : "h")) * 60 + Integer.parseInt(q.get(web ? "mm" : "m")));
			for (int i = 0; i < spojeni.size(); i++) for (Object[] p : spojeni.get(i)) {
				Linka pl = (Linka) p[3];
				int od = (Integer) p[4], _do = (Integer) p[5];
				ret.add(web ? "<li>" + hhmm((Integer) p[0], ":") + " " + m.zastavky.get(od - 1)[0] + " - " + hhmm((Integer) p[1], ":") + " " + m.zastavky.get(_do - 1)[0] + " (" + pl.nazev + ")</li>"
						: json("cislo_spoje", i, "odjezd", String.valueOf(p[0]), "prijezd", p[1], "c_linky", pl.nazev, "nazev_linky", pl.nazev, "doprava", String.valueOf(pl.doprava),
								"od_zastavky", od, "do_zastavky", _do, "c_spoje", ((Spoj) p[6]).id, "od_nazev", m.zastavky.get(od - 1)[0], "do_nazev", m.zastavky.get(_do - 1)[0]));
			}
		}
		if (name.equals("JR_android.php") && "1".equals(q.get("type"))) {
			int k = Integer.parseInt(q.get("tarif")) - 1;
			for (Spoj s : l.spoje) if (String.valueOf(s.smer).equals(q.get("smer")) && s.min[k] >= 0 && konecna(s) != k) {
				String pozn = "";
				for (Poznamka p : s.poznamky) pozn += " " + p.oznaceni;
				ret.add("<li>" + hhmm(s.start + s.min[k], ":") + pozn + "</li>");
			}
		}
		if (name.equals("JR_android.php"))
			return "<html><head><meta charset=\"utf-8\"><title>" + m.nazev + "</title></head><body><ul>" + String.join("", ret) + "</ul></body></html>";
		return ret.toString();
	}

	// ----------------------------------------------------------------------------------------------- connections

	static class Hrana {
		Linka linka;
		Spoj spoj;
		int od, _do, start, end, doba, smer;
	}

	/**
	 * The search of TSharedData.getSpojeni (and getSpojeOdDo, getOdjezdLinkaZastavka) over this data: the earliest
	 * arrival, then again from one minute after that connection's first departure, for two hours; connections of one
	 * arrival time give the latest; at most three. Rides are {odjezd, prijezd, smer, linka, od, do, spoj}.
	 */
	static List<List<Object[]>> spojeni(Mesto m, int[] paket, int datum, int OD, int DO, int prijezd) {
		List<List<Object[]>> list = new ArrayList<List<Object[]>>();
		List<Integer> cisla = new ArrayList<Integer>();
		if (OD == DO || !platny(paket, datum)) return list;
		long code = code(m, datum);
		int n = m.zastavky.size() + 1, prijezd_od = prijezd, prijezd_pom = 0, cislo_spojeni = 0;
		boolean ok = false;
		while (!ok) {
			int[] vaha = new int[n], cas = new int[n], odkud = new int[n];
			Hrana[] hrany = new Hrana[n];
			Arrays.fill(vaha, 99999);
			cas[OD] = prijezd;
			vaha[OD] = 0;
			Hashtable<String, Integer> aktivni = new Hashtable<String, Integer>(), neaktivni = new Hashtable<String, Integer>();
			aktivni.put(String.valueOf(OD), OD);
			for (int z = minimum(aktivni, neaktivni, vaha); z != -1 && z != DO; z = minimum(aktivni, neaktivni, vaha)) {
				Hashtable<String, Hrana> hl = new Hashtable<String, Hrana>();
				for (Linka l : linky(m, z)) {
					int kz = index(l, z);
					for (int smer = 0; smer < 2; smer++) {
						Spoj s = null;
						for (int h = (cas[z] - 60) / 60; s == null && h <= (cas[z] + 120) / 60; h++) for (Spoj x : l.spoje)
							if (s == null && x.smer == smer && x.start / 60 == h && jede(x, code) && x.min[kz] >= 0 && konecna(x) != kz && x.start + x.min[kz] >= cas[z]) s = x;
						for (int k = 0; s != null && k < l.trasa.length; k++) {
							int t = s.start + s.min[kz], dz = l.trasa[k];
							if (dz == z || (!l.prestup[k] && dz != DO) || (smer == 0 ? k <= kz : k >= kz) || s.min[k] < 0) continue;
							if (!((t - cas[z] <= 30 && t - cas[z] >= 1) || z == OD)) continue;
							Hrana e = new Hrana();
							e.linka = l; e.spoj = s; e.od = z; e._do = dz; e.start = t; e.smer = smer;
							e.doba = s.min[k] - s.min[kz];
							e.end = t + e.doba;
							Hrana a = hl.get(String.valueOf(dz));
							if (a == null) hl.put(String.valueOf(dz), e);
							else if (a.end > e.end) { hl.remove(String.valueOf(dz)); hl.put(String.valueOf(dz), e); }
						}
					}
				}
				for (Enumeration<String> en = hl.keys(); en.hasMoreElements();) {
					Hrana e = hl.get(en.nextElement());
					if (neaktivni.containsKey(String.valueOf(e._do))) continue;
					if (!aktivni.containsKey(String.valueOf(e._do))) aktivni.put(String.valueOf(e._do), e._do);
					int v = e.doba + e.start - cas[e.od] + vaha[e.od];
					if (v < vaha[e._do]) { cas[e._do] = e.end; vaha[e._do] = v; odkud[e._do] = e.od; hrany[e._do] = e; }
				}
			}
			if (!neaktivni.containsKey(String.valueOf(DO))) break;
			List<Object[]> casti = new ArrayList<Object[]>();
			list.add(casti);
			cisla.add(cislo_spojeni);
			boolean change = false;
			for (int z = DO; hrany[z] != null; z = odkud[z]) {
				Hrana e = hrany[z];
				Object[] p;
				if (casti.size() > 0 && casti.get(0)[3] == e.linka && (Integer) casti.get(0)[2] == e.smer) p = casti.get(0);
				else {
					p = new Object[] { 0, e.end, e.smer, e.linka, 0, 0, e.spoj };
					casti.add(0, p);
					if (!change && prijezd_pom != e.end) { cislo_spojeni++; prijezd_pom = e.end; }
					change = true;
					cisla.set(cisla.size() - 1, cislo_spojeni);
				}
				p[0] = e.start;
				p[4] = e.od;
				p[5] = z;
				prijezd = e.start + 1;
				ok = prijezd > prijezd_od + 120;
			}
			if (cislo_spojeni > 3) ok = true;
		}
		for (int w = list.size() - 1; w >= 0; w--) {
			if (cisla.get(w) > 3) { list.remove(w); cisla.remove(w); }
			if (w + 1 < list.size() && cisla.get(w).equals(cisla.get(w + 1))) { list.remove(w); cisla.remove(w); }
		}
		return list;
	}

	static int minimum(Hashtable<String, Integer> aktivni, Hashtable<String, Integer> neaktivni, int[] vaha) {
		int ret = -1, min = 999999;
		for (Enumeration<String> en = aktivni.keys(); en.hasMoreElements();) {
			int z = aktivni.get(en.nextElement());
			if (vaha[z] <= min) { min = vaha[z]; ret = z; }
		}
		if (ret != -1) neaktivni.put(String.valueOf(ret), aktivni.remove(String.valueOf(ret)));
		return ret;
	}

	// ----------------------------------------------------------------------------------------------- places

	static String places(String query) {
		List<String> ret = new ArrayList<String>();
		List<String> slova = Arrays.asList(query.toLowerCase().split("[^\\p{L}\\p{N}]+"));
		for (Mesto m : mesta) for (String[] p : m.mista) {
			List<String> moje = Arrays.asList((p[0] + " " + p[1]).toLowerCase().split("[^\\p{L}\\p{N}]+"));
			boolean shoda = false;
			for (String s : slova) if (!s.isEmpty()) { shoda = true; if (!moje.contains(s)) { shoda = false; break; } }
			if (shoda) ret.add("{\"name\":" + text(p[0]) + ",\"formatted_address\":" + text(p[1]) + ",\"geometry\":{\"location\":{\"lat\":" + p[2] + ",\"lng\":" + p[3] + "}}}");
		}
		return "{\"status\":" + text(ret.isEmpty() ? "ZERO_RESULTS" : "OK") + ",\"results\":" + ret + "}";
	}

	// ----------------------------------------------------------------------------------------------- HTTP

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') b.write(c);
		return b.toString("ISO-8859-1");
	}

	static void serve(final Socket socket) {
		new Thread() {
			public void run() {
				try {
					InputStream in = socket.getInputStream();
					String[] request = line(in).split(" ");
					// Header lines are read and dropped, and a request body is never read, so a
					// POST is answered as if its only parameters were those in the URL.
					while (!line(in).isEmpty()) { }
					OutputStream out = socket.getOutputStream();
					// A real proxy answers CONNECT by opening a tunnel to the named host and
					// relaying bytes both ways. This one ends the TLS itself with the single
					// certificate in KEYSTORE, so a client that checks host names accepts only the
					// host that certificate names.
					if (request[0].equals("CONNECT")) {
						out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
						// made for each tunnel from the security providers installed then (Robolectric installs Conscrypt)
						KeyStore ks = KeyStore.getInstance("JKS");
						InputStream keys = new FileInputStream(KEYSTORE);
						ks.load(keys, PASSWORD.toCharArray());
						keys.close();
						KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
						kmf.init(ks, PASSWORD.toCharArray());
						SSLContext tls = SSLContext.getInstance("TLS");
						tls.init(kmf.getKeyManagers(), null, null);
						SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, request[1].split(":")[0], socket.getPort(), true);
						ssl.setUseClientMode(false);
						serve(ssl);
						return;
					}
					// Scheme and host are cut off and never used. Unlike a proxy, which forwards
					// to the named host, the answer comes from the path and query alone, so the
					// same path gives the same body on every host, and any other path gets the 404
					// below.
					String target = request[1].replaceFirst("^[a-z]+://[^/]*", ""), path = target.split("\\?")[0], name = path.substring(path.lastIndexOf('/') + 1);
					String[] p = path.split("/");
					Map<String, String> q = new HashMap<String, String>();
					if (target.contains("?")) for (String kv : target.substring(target.indexOf('?') + 1).split("&"))
						if (kv.contains("=")) q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
					byte[] body = null;
					String type = "application/json; charset=utf-8";
					try {
						if (path.startsWith("/jrdata/") && p.length == 5) {
							body = dat(mesto(p[2]), paket(mesto(p[2]), p[3]), name.replace(".dat", ""));
							type = "application/octet-stream";
						} else if (path.equals("/maps/api/place/textsearch/json")) {
							body = places(q.containsKey("query") ? q.get("query") : "").getBytes(StandardCharsets.UTF_8);
						} else if (path.startsWith("/reklama/")) {
							type = "text/html; charset=utf-8";
							for (Mesto m : mesta) for (String[] r : m.reklamy) if (r[0].endsWith(path))
								body = ("<html><head><meta charset=\"utf-8\"><title>" + m.nazev + "</title></head><body><h1>" + m.nazev + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
						} else if (path.startsWith("/jrw50/php/data/")) {
							if (name.startsWith("JR_android") || name.startsWith("DepartureMap")) type = "text/html; charset=utf-8";
							body = answer(name, q).getBytes(StandardCharsets.UTF_8);
						}
					} catch (Exception e) {
						// an unknown city, packet, line, trip or file, or a missing parameter
						body = null;
					}
					String status = "200 OK";
					if (body == null) {
						status = "404 Not Found";
						type = "text/plain; charset=utf-8";
						body = "Not found".getBytes(StandardCharsets.UTF_8);
					}
					out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(body);
					out.flush();
					socket.close();
				} catch (Exception e) {
					try { socket.close(); } catch (IOException x) { }
				}
			}
		}.start();
	}
}
