/*
 * Connects the app to its remote server and its SMS and file-upload endpoints. SQL text is
 * Base64-encoded into a query-engine URL and fetched by GET. The XML reply becomes a DOM that
 * getList, numResults and queryStatus read. getNextID builds sequence counters either on a direct
 * database connection or through that URL path. Other methods post multipart uploads of files,
 * signatures and IDs, send SMS through two HTTP services, and write local query or error files
 * that an UploadError thread is started to send. The only instance state is the SQLite handler
 * made in the constructor.
 */
package com.jaltavo.skiptrakmobile.handlers;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.configuration.ConfigDBHandler;
import com.jaltavo.skiptrakmobile.configuration.Parameters;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.TextAnywhereTable;
import com.jaltavo.skiptrakmobile.thread.UploadError;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Constructed with a Context; every method except the SQLite accessor works over the network, the
 * file system or its own arguments.
 */
public class DBManager extends Activity {
	/**
	 * Local SQLite handler built once per instance and handed out unchanged by sqlite().
	 */
	SQLiteHandler sqliteDB;
	public DBManager(Context c) {
		sqliteDB = new SQLiteHandler(c);
	}
	/**
	 * Fetches a URL by GET with 60-second connect and read timeouts. Returns the body with line
	 * breaks dropped, null for any status other than 200, the sentinel "Connection Timeout" on
	 * connect or read timeout, and "" for any other exception.
	 */
	private String getXML(String queryURL) {
		StringBuilder sb = new StringBuilder();
		String responseString = "";
		Log.d("URL",queryURL);
		try {
			URL url = new URL(queryURL);
			System.out.println(url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(60*1000);
			conn.setReadTimeout(60*1000);
			System.out.println(conn);
			conn.setRequestMethod("GET");
			// Only a 200 reply is read; any other code disconnects and makes the method return
			// null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				System.out.println("connected");
				BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
				// readLine strips line terminators and nothing is appended between lines, so a
				// multi-line XML reply arrives as one joined string.
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				br.close();
				responseString = sb.toString();
				conn.disconnect();
			} else {
				conn.disconnect();
				responseString = null;
			}
		}catch(ConnectException | SocketTimeoutException e) {
			return "Connection Timeout";
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	    return responseString;
    }

    /**
     * Parses an XML string into a DOM Document. Parser, structure, I/O and null-pointer failures
     * are all reported to stdout and returned as null rather than thrown.
     */
    private Document XMLFromString(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
    		InputSource is = new InputSource();
            // The string is wrapped in a reader so the parser works on characters, with no byte
            // decoding step.
            is.setCharacterStream(new StringReader(xml));
            System.out.println(xml);
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            System.out.println("XML parse error: " + e.getMessage());
            return null;
        } catch (SAXException e) {
            System.out.println("Wrong XML file structure: " + e.getMessage());
            return null;
        } catch (IOException e) {
            System.out.println("I/O exeption: " + e.getMessage());
            return null;
        }
        catch(NullPointerException e) {
        	System.out.println("Null POinter:"+e.getMessage());
        	return null;
        }
        return doc;

    }
    /**
     * Same as the three-argument query with no IMEI, against a caller-supplied URL instead of the
     * configured query engine.
     */
    public Document getSerialNo(String query,String queryUrl) {
    	return query(query,"",queryUrl);
    }
    /**
     * Sends the query to the configured query engine without an IMEI.
     */
    public Document query(String query) {
    	return query(query,"",Parameters.getQueryEngine());
    }
    public Document query(String query, String IMEI) {
    	return query(query,IMEI,Parameters.getQueryEngine());
    }
    /**
     * Encodes the query, fetches the XML reply and turns it into a Document. It returns null when
     * the server answers with a non-200 code or the body does not parse. On timeout it returns a
     * small synthetic document instead.
     */
    public Document query(String query, String IMEI, String queryURL) {
        Log.d("QUERY",query);
        // URL-safe Base64 without wrapping or padding keeps the SQL usable inside a URL. For
        // example, "terms" becomes "dGVybXM". Bytes come from the platform default charset.
        String query64 = Base64.encodeToString(query.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
		// The IMEI is appended raw after the encoded query; an empty IMEI adds nothing, and a null
		// IMEI would throw here.
		if (!IMEI.isEmpty()) query64 += "&IMEI=" + IMEI;
        System.out.println(queryURL + query64);
		String xml = getXML(queryURL+query64); // getting XML
		if(xml == null)
			return null;
		// The comparison ignores case, so a real body equal to "connection timeout" in any case is
		// also treated as a timeout.
		if(xml.equalsIgnoreCase("Connection Timeout")) {
			try {
				// Callers reading this with getList get one map, {response = "Connection
				// Timeout"}. It has no count or status attribute, so numResults gives -1 and
				// queryStatus gives false.
				String connectionTimeOut = "<result><response>Connection Timeout</response></result>";
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				return db.parse(new InputSource(new StringReader(connectionTimeOut)));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		else {
			// Non-XML bodies, including the "" from a failed fetch, yield null here.
			return XMLFromString(xml); // getting DOM element
		}
    }
    /**
     * Turns each <result> element into one map from child node name to text content, in document
     * order. A document with no <result> elements gives an empty list; a null doc throws.
     */
    public ArrayList<HashMap<String,String>> getList(Document doc) {
    	ArrayList<HashMap<String,String>> mylist = new ArrayList<>();
		NodeList nodes = doc.getElementsByTagName("result");
        for (int i = 0; i < nodes.getLength(); i++) {
        	HashMap<String, String> map = new HashMap<>();
            Element e = (Element) nodes.item(i);
            // All child node types are walked, so whitespace or text between child elements is
            // stored under the key "#text".
            Node n = e.getFirstChild();
            while(n != null) {
            	// A repeated child name overwrites the earlier value, so each map keeps only the
            	// last value per tag.
            	map.put(n.getNodeName(), n.getTextContent());
            	n=n.getNextSibling();
            }
            mylist.add(map);
        }
    	return mylist;
    }
    //get next ID from SEQVALUE table of the the Web App DB
    public int getNextID(String key,ParamsTable paramsTable,ConfigDBHandler configdb,Context context) {
        // Returns the next value of the named counter in SEQVALUE, creating it at 1 when absent.
        // Keys are matched case-insensitively. The result is 0 when there is no network on the
        // direct path, when the URL path gets no document, or when anything throws.
        try {
            int inc=0;
            // Counter is read and then written in two separate statements, with the direct
            // connection or the query URL chosen by the params table.
            if(paramsTable.isMysql()){
				int connectionID = configdb.haveNetworkConnection(context);
				// With no connection a toast is shown and inc stays 0, which is what the method
				// returns.
				if(connectionID == 0){
					Toast.makeText(context,"No Internet Access detected. Please connect to mobile Data",Toast.LENGTH_LONG).show();
				}
				else {
					MysqlManager mysqlManager = JaltavoBaseActivity.getMysql();
					// Escaped form goes into the quoted literals of the SELECT and UPDATE below.
					String mysqlKey = mysqlStringLiteral(key);
					ResultSet rs = mysqlManager.query("SELECT * FROM SEQVALUE WHERE UPPER(INCFIELD)= UPPER('" + mysqlKey + "')");
					if (rs.next()) {
						// A stored INCVALUE of 41 gives inc = 42, which is written back and
						// returned; a non-numeric value throws and the method returns 0.
						inc = Integer.parseInt(rs.getString("INCVALUE")) + 1;
						mysqlManager.update("UPDATE SEQVALUE SET INCVALUE=" + inc + " WHERE UPPER(INCFIELD)=UPPER('" + mysqlKey + "')");
					} else {
						inc = 1;
						// Inserts the counter row with the raw key passed as a bound parameter in
						// UTF-8 bytes, so no escaping is applied here.
						mysqlManager.insertImage("INSERT INTO SEQVALUE(INCFIELD, INCVALUE) VALUES (?, 1)", key.getBytes(StandardCharsets.UTF_8));
					}
				}

			}else {
				String sqlKey = sqlStringLiteral(key);
				// URL path: the SELECT goes through query() with no IMEI, and its reply is read by
				// getList.
				Document doc = query("SELECT * FROM SEQVALUE WHERE UPPER(INCFIELD)= UPPER('" + sqlKey + "')");
				if (doc != null) {
					System.out.println("DOC NOT NULL");
					ArrayList<HashMap<String, String>> value = getList(doc);
					// Only the first result row is used when several match.
					if (value.size() > 0) {
						System.out.println(value.size() + " LIST SIZE");
						inc = Integer.parseInt(value.get(0).get("INCVALUE")) + 1;
						// The reply to the UPDATE is not checked; the incremented value is
						// returned either way.
						query("UPDATE SEQVALUE SET INCVALUE=" + inc + " WHERE UPPER(INCFIELD)=UPPER('" + sqlKey + "')");
					} else {
						System.out.println(value.size() + " LIST SIZE IS ZERO");
						inc = 1;
						// Starts a new counter at 1 for a key that had no row.
						query("INSERT INTO SEQVALUE(INCFIELD, INCVALUE) VALUES ('" + sqlKey + "', 1)");
					}
					System.out.println("RETURN VALUE " + inc);
				} else {
					System.out.println("DOC NULL");
					// A null reply means the server could not be read, so 0 is returned and no
					// write is attempted.
					inc = 0;
				}
			}
            return inc;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return 0;
        }
    }
    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal: O'Neil becomes
     * O''Neil. Null passes through as null.
     */
    private static String sqlStringLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * Doubles backslashes first and then single quotes, so a\b'c becomes a\\b''c. Reversing the
     * order would not change this input, since neither step adds the other's character.
     */
    private static String mysqlStringLiteral(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
    /**
     * Reads the integer "count" attribute of the root element. It returns -1 for a null document,
     * a missing attribute or a non-numeric value.
     */
    public int numResults(Document doc) {
        if (doc == null) return -1;
        Node results = doc.getDocumentElement();
        int res=-1;
        try {
        	res = Integer.parseInt(results.getAttributes().getNamedItem("count")
        			.getNodeValue());
        }
        catch(Exception e) {
        	
        }
        return (res);
    }
    /**
     * True only when the root element has a "status" attribute equal to "success" in any letter
     * case; a null doc or missing attribute gives false.
     */
    public boolean queryStatus(Document doc) {
        if (doc == null) return false;
        Node res = doc.getDocumentElement();
        try {
        	if(res.getAttributes().getNamedItem("status")
        			.getNodeValue().equalsIgnoreCase("success")) return true;
        	else return false;
        }
        catch(Exception e) {
        	
        }
        return false;
    }
    //Send Message to REST api

	public static String sendNewTextMessage(TextAnywhereTable textAnywhere, String destination) throws IOException {
		// Logs in with Basic auth built from trimmed username and password, then posts the SMS as
		// JSON using the returned keys. It returns the body of a 201 reply, or null after a failed
		// login or send. Connection failures surface as IOException.
		URL url = new URL("https://api.textanywhere.com/API/v1.0/REST/login");
		HttpURLConnection conn = (HttpURLConnection) (url.openConnection());
		String encoding = java.util.Base64.getEncoder().encodeToString((textAnywhere.getUsername().trim() + ":" + textAnywhere.getPassword().trim()).getBytes(StandardCharsets.UTF_8));
		conn.setRequestProperty("Authorization", "Basic " + encoding);
		conn.setRequestMethod("GET");

		// On a failed login the error body is printed and the method falls through to return null
		// without sending.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			StringBuilder error = new StringBuilder();
			String output;
			BufferedReader errorbuffer = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8.name()));
			while ((output = errorbuffer.readLine()) != null) {
				error.append(output);
			}
			System.out.println("Error! HTTP error code : " + conn.getResponseCode() + ", Body message : " + error);
		} else {
			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			StringBuilder responseBuilder = new StringBuilder();
			String output;
			while ((output = br.readLine()) != null) {
				responseBuilder.append(output);
			}
			String user_key = "", session_key = "";
			String response = responseBuilder.toString();
			// A successful login body is expected as "userKey;sessionKey"; any other shape leaves
			// both keys empty, and the send below still goes ahead with them.
			String[] parts = response.split(";"); // Split the response by semicolon

			if (parts.length == 2) {
				user_key = parts[0];
				session_key = parts[1];
			} else {
				System.out.println("Unexpected response format: " + response);
			}
			conn.disconnect();

			url = new URL("https://api.textanywhere.com/API/v1.0/REST/sms");
			conn = (HttpURLConnection) (url.openConnection());
			// The session keys travel as request headers on the SMS call rather than in the body.
			conn.setRequestProperty("user_key", user_key);
			conn.setRequestProperty("session_key", session_key);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-type", "application/json");
			conn.setDoOutput(true);
			System.out.println(destination);
			String formattedDestination = destination.replace(" ", "");    // Clean up destination number

			// The test uses the original string, so " 07…" with a leading space is not rewritten.
			// Example: "07700 900123" becomes "07700900123" and then "+447700900123".
			if (destination.startsWith("0")) {   // If destination begins with a '0', assume it is a UK number and change the '0' to +44
				formattedDestination = "+44" + formattedDestination.substring(1);
			}
			System.out.println(formattedDestination);
			// JSONObject.quote escapes body, number and sender so quotes or newlines in them
			// cannot break the JSON.
			String payload = "{\"message_type\":\"GP\",\"message\":" + JSONObject.quote(textAnywhere.getBody()) + ",\"recipient\": [" + JSONObject.quote(formattedDestination) + "],\"sender\": " + JSONObject.quote(textAnywhere.getOriginator()) + " }";
			System.out.println(payload);
			OutputStream os = conn.getOutputStream();
			// The payload is encoded with the platform default charset.
			os.write(payload.getBytes());
			os.flush();
			// Success for this endpoint is 201 Created, not 200.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
				BufferedReader br1 = new BufferedReader(new InputStreamReader((conn.getInputStream())));
				StringBuilder jsonResponse = new StringBuilder();
				String line;
				while ((line = br1.readLine()) != null) {
					jsonResponse.append(line);
				}
				br1.close();
				conn.disconnect();
				return jsonResponse.toString();
			} else {
				String error = "";
				BufferedReader errorbuffer = new BufferedReader(new InputStreamReader((conn.getErrorStream()), "UTF-8"));
				while ((output = errorbuffer.readLine()) != null) {
					error += output;
				}
				System.out.println("Error! HTTP error code : " + conn.getResponseCode() + ", Body message : " + error);
			}
		}
		return null;
	}
	public static String sendTextMessage(TextAnywhereTable textAnywhere, String destination) throws IOException {
		// Sends an SMS through a single GET whose parameters are all URL-encoded. Every field from
		// the table is trimmed except the destination, which is only encoded.
		String urlString =
				"https://www.textapp.net/webservice/httpservice.aspx?method=sendsms&" +
						"returncsvstring=false" +
						"&externallogin=" + URLEncoder.encode(textAnywhere.getUsername().trim(), "UTF-8") +
						"&password=" + URLEncoder.encode(textAnywhere.getPassword().trim(), "UTF-8") +
						"&clientbillingreference=" + URLEncoder.encode(textAnywhere.getBillingreference().trim(), "UTF-8") +
						"&clientmessagereference=" + URLEncoder.encode(textAnywhere.getMessagereference().trim(), "UTF-8") +
						"&originator=" + URLEncoder.encode(textAnywhere.getOriginator().trim(), "UTF-8") +
						"&destinations=" + URLEncoder.encode(destination, "UTF-8") +
						"&body=" + URLEncoder.encode(textAnywhere.getBody().trim(), "UTF-8") +
						"&validity=" + URLEncoder.encode(textAnywhere.getValidility().trim(), "UTF-8") +
						"&charactersetid=" + URLEncoder.encode(textAnywhere.getCharacterset().trim(), "UTF-8") +
						"&replymethodid=" + URLEncoder.encode(textAnywhere.getReplymethod().trim(), "UTF-8") +
						"&replydata=" + URLEncoder.encode(textAnywhere.getReplydata().trim(), "UTF-8") +
						"&statusnotificationurl=" + URLEncoder.encode(textAnywhere.getStatusnotification().trim(), "UTF-8");
		// Create a URL object
		URL url = new URL(urlString);

		// Open a connection to the URL
		URLConnection conn = url.openConnection();

		// Use a BufferedReader to read the input from the URL
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line;
		StringBuilder result = new StringBuilder();

		// Read each line from the response
		try {
			while ((line = br.readLine()) != null) {
				// Each line is split at '<' and the ninth piece's text after its first '>' is
				// kept, i.e. the text following the ninth tag opening. A line with fewer pieces
				// throws, stopping the loop with only the text gathered so far.
				result.append(line.split("<")[8].split(">")[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Close the BufferedReader
		br.close();
		System.out.println(result);
		return result.toString();
	}
	/**
	 * Builds a form query string with both names and values URL-encoded in UTF-8. For example,
	 * [(a, 1), (b, x y)] gives "a=1&b=x+y"; an empty list gives "".
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params)
		{
			// The flag puts '&' between pairs only, never before the first.
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}
	/**
	 * Posts the signatures with the ID under the form field "job".
	 */
	public void sendCsigDsig(int ID,byte[] csig,byte[] dsig) {
		sendCsigDsig(ID,csig,dsig,"job");
	}
	//this method upload signature to the server
	public void sendCsigDsig(int ID,byte[] csig,byte[] dsig,String name) {
		// Posts one multipart form to the query engine: csig and dsig parts only when those arrays
		// are non-null, then a part named by name holding the ID. The reply is only logged and
		// failures are printed, not returned.
		String csig_encode=null,dsig_encode=null;
		// Boundary is made from the current time, so each request gets its own separator.
		String boundary =  "***"+System.currentTimeMillis()+"***";
		String twoHyphens = "--";
		String crlf = "\r\n";
		try {
			URL url = new URL(Parameters.getQueryEngine());

			HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
			httpUrlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
			httpUrlConnection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
			DataOutputStream request = new DataOutputStream(
					httpUrlConnection.getOutputStream());

			request.writeBytes(twoHyphens + boundary + crlf);
			if(csig!=null) {
				// Base64.DEFAULT inserts line breaks in long output; the signature is sent as that
				// text rather than raw bytes.
				csig_encode = Base64.encodeToString(csig, 0,csig.length, Base64.DEFAULT);
				request.writeBytes("Content-Disposition: form-data; name=\"csig\""+ crlf);
				request.writeBytes(crlf);
				request.writeBytes(csig_encode);
				request.writeBytes(crlf);
				request.writeBytes(twoHyphens + boundary + crlf);
			}
			if(dsig!=null) {
				dsig_encode = Base64.encodeToString(dsig, 0,dsig.length, Base64.DEFAULT);
				request.writeBytes("Content-Disposition: form-data; name=\"dsig\""+ crlf);
				request.writeBytes(crlf);
				request.writeBytes(dsig_encode);
				request.writeBytes(crlf);
				request.writeBytes(twoHyphens + boundary + crlf);
			}
			request.writeBytes("Content-Disposition: form-data; name=\"" + name + "\""
					+ crlf);
			request.writeBytes(crlf);
			request.writeBytes(String.valueOf(ID));
			request.writeBytes(crlf);
			request.writeBytes(twoHyphens + boundary + crlf);

			request.flush();
			request.close();
			// Only a 200 reply body is read, and each line is just logged.
			if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream responseStream = new
						BufferedInputStream(httpUrlConnection.getInputStream());

				BufferedReader responseStreamReader =
						new BufferedReader(new InputStreamReader(responseStream, Charset.forName("UTF-8")));

				String line = "";
				while ((line = responseStreamReader.readLine()) != null) {
					Log.d("ContentValues",line);
				}
				responseStreamReader.close();
			}
			httpUrlConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//this is general method that uploads a file to the server
	public boolean uploadFileWithParams(String filename, String company, String jobno, String uploadUrl) {
		// Posts a file as a multipart form: the file part first, then company if non-empty, then
		// upload=y, then id if jobno is non-empty. Returns true only for a 200 reply; a missing
		// file, any other code or any exception gives false.
		boolean success = false;
		String boundary = "***" + System.currentTimeMillis() + "***";
		String twoHyphens = "--";
		String crlf = "\r\n";
		int maxBufferSize = 1024 * 1024;
		File file;
		try {
			Log.d("ContentValues", "Initializing URL Connection...");
			URL url = new URL(uploadUrl);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
			httpUrlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
			httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			Log.d("ContentValues", "Writing output stream data...");
			DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());
			request.writeBytes(twoHyphens + boundary + crlf);

			file = new File(filename);
			// The output stream is already open at this point, so a missing file returns false
			// after the connection has been started but before any part is written.
			if (!file.exists()) {
				Log.e("ContentValues", "File does not exist: " + filename);
				return success;
			}

			Log.d("ContentValues", "Uploading file: " + filename);
			FileInputStream fis = new FileInputStream(file);
			// Chunks are sized from available() and capped at 1 MiB. For a 2.5 MiB file this gives
			// reads of 1 MiB, 1 MiB and 0.5 MiB. Then available() is 0, the next read asks for 0
			// bytes and returns 0, and the loop ends.
			int bytesAvailable = fis.available();
			int bufferSize, bytesRead;
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			bytesRead = fis.read(buffer, 0, bufferSize);

			request.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"" + crlf);
			request.writeBytes(crlf);

			while (bytesRead > 0) {
				request.write(buffer, 0, bufferSize);
				bytesAvailable = fis.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fis.read(buffer, 0, bufferSize);
			}
			fis.close();
			request.writeBytes(crlf);
			request.writeBytes(twoHyphens + boundary + crlf);

			// Empty company or jobno values skip their parts entirely; null values throw and the
			// method returns false.
			if (!company.isEmpty()) {
				Log.d("ContentValues", "Adding company: " + company);
				request.writeBytes("Content-Disposition: form-data; name=\"company\"" + crlf);
				request.writeBytes(crlf);
				request.writeBytes(company);
				request.writeBytes(crlf);
				request.writeBytes(twoHyphens + boundary + crlf);
			}

			Log.d("ContentValues", "Setting upload flag to 'y'");
			request.writeBytes("Content-Disposition: form-data; name=\"upload\"" + crlf);
			request.writeBytes(crlf);
			request.writeBytes("y");
			request.writeBytes(crlf);
			request.writeBytes(twoHyphens + boundary + crlf);

			if (!jobno.isEmpty()) {
				Log.d("ContentValues", "Adding job number: " + jobno);
				request.writeBytes("Content-Disposition: form-data; name=\"id\"" + crlf);
				request.writeBytes(crlf);
				request.writeBytes(jobno);
				request.writeBytes(crlf);
				request.writeBytes(twoHyphens + boundary + crlf);
			}

			request.flush();
			request.close();

			Log.d("ContentValues", "Request sent, awaiting response...");
			// Reading the response code is what sends the request and waits for the reply.
			int responseCode = httpUrlConnection.getResponseCode();
			Log.d("ContentValues", "Response Code: " + responseCode);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
				BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, StandardCharsets.UTF_8));
				String line;
				StringBuilder response = new StringBuilder();
				while ((line = responseStreamReader.readLine()) != null) {
					response.append(line);
					Log.d("ContentValues", line); // Logging response line by line
				}
				Log.d("ContentValues", "Server Response: " + response.toString());
				responseStreamReader.close();
				success = true;
			} else {
				Log.e("ContentValues", "Server returned non-OK status: " + responseCode);
			}
			httpUrlConnection.disconnect();
			Log.d("ContentValues", "Connection closed.");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	//upload settings.txt
	public void uploadSettings(String filename, String company) {
		// Sends the settings file with the company to the configured Jaltavo engine, with no job
		// number and ignoring the result.
		uploadFileWithParams(filename,company,"",Parameters.getJaltavoEngine());
	}
	public boolean uploadFile(String filename,String jobno) {
		// Uploads to the configured query engine.
		return uploadFile(filename,Parameters.getQueryEngine(),jobno);
	}
	//uplod file to the server
	public boolean uploadFile(String filename, String queryEngine, String jobno) {
		// Uploads with no company part, returning whether the server answered 200.
		return uploadFileWithParams(filename,"",jobno,queryEngine);
	}
	//this method downloads terms and condition text
	public String getTerms() {
		// Fetches the terms text with the same Base64 query scheme as query(), using 30-second
		// timeouts. Each line ends with "\n". Any failure returns "", since the text is only
		// stored after the whole body has been read.
		URL url;
		String termandcondition="";
		try {
			url = new URL(Parameters.getQueryEngine()+ Base64.encodeToString("terms".getBytes(), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING));
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setReadTimeout(30 * 1000);
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder buffer = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				buffer.append(line).append("\n");
				Log.d("Response: ", "> " + line);
			}
			termandcondition = buffer.toString();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return termandcondition;
	}
	/**
	 * Saves the query text to <app external files>/SkipTrakMobile/<IMEI>_<jobNo>.txt, replacing
	 * any earlier file of that name, and then starts an UploadError thread with the path and the
	 * "query" label.
	 */
	public void writeQuery(Context context,String query,String IMEI,String jobNo) {
		try {
			System.out.println("Query: "+query);
			// getExternalFilesDir can return null when external storage is unavailable; the
			// resulting exception is caught below and nothing is written.
			File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "/SkipTrakMobile/");
			if (!file.exists()) {
				file.mkdirs();
			}
			String filename = file+"/"+ IMEI+"_"+jobNo + ".txt";
			FileWriter fw = new FileWriter(filename);
			fw.append(query);
			fw.flush();
			fw.close();
			UploadError uploadError = new UploadError(filename,"query",this);
			// The upload runs on its own thread, so this method returns without waiting for it.
			uploadError.start();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Writes the exception's stack trace to <app external files>/SkipTrakMobile/<IMEI>.txt and
	 * starts an UploadError thread labelled "errors". Each call overwrites that device's previous
	 * error file.
	 */
	public void writeError(Context context,Exception ex,String IMEI) {
		try {
			System.out.println("ERROR: "+ex);
			File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "/SkipTrakMobile/");
			file.mkdirs();
			String filename = file+"/"+ IMEI + ".txt";
			OutputStream fout = new FileOutputStream(filename);
			PrintStream pstream = new PrintStream(fout);
			ex.printStackTrace(pstream);
			pstream.close();
			UploadError uploadError = new UploadError(filename,"errors",this);
			uploadError.start();
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	/**
	 * Returns the handler created in the constructor, the same object on every call.
	 */
	public SQLiteHandler sqlite(){
		return sqliteDB;
	}
	/**
	 * Null or empty text gives 0; any other text must be a valid integer, or NumberFormatException
	 * is thrown, e.g. "12" gives 12 and "1.5" throws.
	 */
	public int parseInt(String value){
		if(value == null || value.isEmpty() || value.equals("")){
			return 0;
		}
		else{
			return Integer.parseInt(value);
		}
	}
	/**
	 * Null or empty text gives 0.0; otherwise Double.parseDouble applies, so "3.25" gives 3.25 and
	 * "abc" throws NumberFormatException.
	 */
	public double parseDouble(String value){
		if(value == null || value.isEmpty() || value.equals("")){
			return 0.00;
		}
		else{
			return Double.parseDouble(value);
		}
	}
}
