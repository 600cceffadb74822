package lookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the three web services the app asks, which can't be reached here: the Google
 * time-zone and geocoding APIs and the Weather Underground city autocomplete. It answers their
 * paths on 127.0.0.1 from the table of places below and from Debian's zone.tab (tzdata), which
 * gives every zone with the coordinates of its principal place; input it can't match gets an empty
 * answer. Point the app at it with the system property nmf.api.base (see Downloads).
 */
public class LookupServer {

	/** Name as "City, Country" (a city-state by its name alone), latitude, longitude, time-zone id. */
	private static final String[][] PLACES = {
			{ "Makkah, Saudi Arabia", "21.4225", "39.8262", "Asia/Riyadh" },
			{ "Medina, Saudi Arabia", "24.4672", "39.6111", "Asia/Riyadh" },
			{ "Riyadh, Saudi Arabia", "24.7136", "46.6753", "Asia/Riyadh" },
			{ "Jeddah, Saudi Arabia", "21.5433", "39.1728", "Asia/Riyadh" },
			{ "Dubai, United Arab Emirates", "25.2048", "55.2708", "Asia/Dubai" },
			{ "Doha, Qatar", "25.2854", "51.5310", "Asia/Qatar" },
			{ "Kuwait City, Kuwait", "29.3759", "47.9774", "Asia/Kuwait" },
			{ "Muscat, Oman", "23.5880", "58.3829", "Asia/Muscat" },
			{ "Amman, Jordan", "31.9454", "35.9284", "Asia/Amman" },
			{ "Cairo, Egypt", "30.0444", "31.2357", "Africa/Cairo" },
			{ "Istanbul, Turkey", "41.0082", "28.9784", "Europe/Istanbul" },
			{ "Tehran, Iran", "35.6892", "51.3890", "Asia/Tehran" },
			{ "Karachi, Pakistan", "24.8607", "67.0011", "Asia/Karachi" },
			{ "Lahore, Pakistan", "31.5204", "74.3587", "Asia/Karachi" },
			{ "Delhi, India", "28.7041", "77.1025", "Asia/Kolkata" },
			{ "Mumbai, India", "19.0760", "72.8777", "Asia/Kolkata" },
			{ "Dhaka, Bangladesh", "23.8103", "90.4125", "Asia/Dhaka" },
			{ "Kabul, Afghanistan", "34.5553", "69.2075", "Asia/Kabul" },
			{ "Tashkent, Uzbekistan", "41.2995", "69.2401", "Asia/Tashkent" },
			{ "Jakarta, Indonesia", "-6.2088", "106.8456", "Asia/Jakarta" },
			{ "Kuala Lumpur, Malaysia", "3.1390", "101.6869", "Asia/Kuala_Lumpur" },
			{ "Singapore, Singapore", "1.3521", "103.8198", "Asia/Singapore" },
			{ "Tokyo, Japan", "35.6762", "139.6503", "Asia/Tokyo" },
			{ "Sydney, Australia", "-33.8688", "151.2093", "Australia/Sydney" },
			{ "Auckland, New Zealand", "-36.8485", "174.7633", "Pacific/Auckland" },
			{ "Casablanca, Morocco", "33.5731", "-7.5898", "Africa/Casablanca" },
			{ "Algiers, Algeria", "36.7538", "3.0588", "Africa/Algiers" },
			{ "Tunis, Tunisia", "36.8065", "10.1815", "Africa/Tunis" },
			{ "Lagos, Nigeria", "6.5244", "3.3792", "Africa/Lagos" },
			{ "Nairobi, Kenya", "-1.2921", "36.8219", "Africa/Nairobi" },
			{ "Johannesburg, South Africa", "-26.2041", "28.0473", "Africa/Johannesburg" },
			{ "London, United Kingdom", "51.5074", "-0.1278", "Europe/London" },
			{ "Paris, France", "48.8566", "2.3522", "Europe/Paris" },
			{ "Berlin, Germany", "52.5200", "13.4050", "Europe/Berlin" },
			{ "Oslo, Norway", "59.9139", "10.7522", "Europe/Oslo" },
			{ "Monaco", "43.7384", "7.4246", "Europe/Monaco" },
			{ "Moscow, Russia", "55.7558", "37.6173", "Europe/Moscow" },
			{ "New York, United States", "40.7128", "-74.0060", "America/New_York" },
			{ "Chicago, United States", "41.8781", "-87.6298", "America/Chicago" },
			{ "Los Angeles, United States", "34.0522", "-118.2437", "America/Los_Angeles" },
			{ "Toronto, Canada", "43.6532", "-79.3832", "America/Toronto" },
			{ "St. John's, Canada", "47.5615", "-52.7126", "America/St_Johns" },
			{ "Mexico City, Mexico", "19.4326", "-99.1332", "America/Mexico_City" },
			{ "Sao Paulo, Brazil", "-23.5505", "-46.6333", "America/Sao_Paulo" },
			{ "Buenos Aires, Argentina", "-34.6037", "-58.3816", "America/Argentina/Buenos_Aires" } };

	private static String base;
	/** zone.tab's zones, each as zone id, latitude, longitude and zone id, in the form of PLACES. */
	private static final List<String[]> zones = new ArrayList<String[]>();
	/** The table's places, then zone.tab's zone locations. */
	private static final List<String[]> places = new ArrayList<String[]>(Arrays.asList(PLACES));

	/**
	 * Starts the server once, on a free port of 127.0.0.1, and returns its base address.
	 */
	public static synchronized String start() throws IOException {
		if (base == null) {
			for (String line : Files.readAllLines(Paths.get("/usr/share/zoneinfo/zone.tab"))) {
				String[] fields = line.split("\t");
				if (!line.startsWith("#") && fields.length > 2) {
					// ISO 6709: +DDMM+DDDMM or +DDMMSS+DDDMMSS, latitude then longitude.
					int lng = Math.max(fields[1].lastIndexOf('+'), fields[1].lastIndexOf('-'));
					zones.add(new String[] { fields[2], degrees(fields[1].substring(0, lng), 2), degrees(fields[1].substring(lng), 3), fields[2] });
				}
			}
			places.addAll(zones);
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/maps/api/timezone/json", exchange -> reply(exchange, timeZone(query(exchange))));
			server.createContext("/maps/api/geocode/json", exchange -> reply(exchange, geocode(query(exchange))));
			server.createContext("/aq", exchange -> reply(exchange, autocomplete(query(exchange))));
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return base;
	}

	/** ±DDMM or ±DDMMSS (with three digits of degrees, ±DDDMM or ±DDDMMSS) in degrees. */
	private static String degrees(String iso, int degreeDigits) {
		int minutes = 1 + degreeDigits;
		double value = Integer.parseInt(iso.substring(1, minutes)) + Integer.parseInt(iso.substring(minutes, minutes + 2)) / 60.0;
		if (iso.length() > minutes + 2) {
			value += Integer.parseInt(iso.substring(minutes + 2)) / 3600.0;
		}
		return String.valueOf(iso.charAt(0) == '-' ? -value : value);
	}

	/** The zone of the place nearest to location=LAT,LNG, among the table's and zone.tab's. */
	static String timeZone(Map<String, String> query) {
		try {
			String[] latLng = query.get("location").split(",");
			double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
			String[] nearest = null;
			double best = Double.MAX_VALUE;
			for (String[] place : places) {
				double dLng = Math.abs(lng - Double.parseDouble(place[2])) % 360;
				dLng = Math.min(dLng, 360 - dLng) * Math.cos(Math.toRadians(lat));
				double dLat = lat - Double.parseDouble(place[1]);
				double distance = dLat * dLat + dLng * dLng;
				if (distance < best) {
					best = distance;
					nearest = place;
				}
			}
			// The reply holds only status and timeZoneId, whereas Google's time-zone API also
			// gives rawOffset, dstOffset and timeZoneName and needs a timestamp parameter, which
			// this stub ignores.
			return "{\"status\":\"OK\",\"timeZoneId\":\"" + nearest[3] + "\"}";
		} catch (RuntimeException e) {
			// Bad or missing input gets an empty object with no status, where Google answers with
			// an error status such as INVALID_REQUEST.
			return "{}";
		}
	}

	/** zone.tab's coordinates of the zone given as address. */
	static String geocode(Map<String, String> query) {
		for (String[] place : zones) {
			if (place[3].equals(query.get("address"))) {
				// Google's geocoding reply also carries a status and fields such as
				// formatted_address; here there is only the location, and no API key is checked.
				return "{\"results\":[{\"geometry\":{\"location\":{\"lat\":" + place[1] + ",\"lng\":" + place[2] + "}}}]}";
			}
		}
		// No status is given for no match, where Google's geocoding API answers ZERO_RESULTS.
		return "{\"results\":[]}";
	}

	/** The places whose name starts with the query, as cities. */
	static String autocomplete(Map<String, String> query) {
		String text = query.getOrDefault("query", "").trim().toLowerCase();
		StringBuilder results = new StringBuilder();
		for (String[] place : PLACES) {
			if (!text.isEmpty() && place[0].toLowerCase().startsWith(text)) {
				results.append(results.length() == 0 ? "" : ",").append("{\"name\":\"").append(place[0])
						.append("\",\"type\":\"city\",\"lat\":\"").append(place[1]).append("\",\"lon\":\"").append(place[2]).append("\"}");
			}
		}
		return "{\"RESULTS\":[" + results + "]}";
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> map = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
