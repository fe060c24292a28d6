/*
 * The constructor opens the connection and its request stream, so the POST starts as soon as the
 * object exists. Fields and files are then written straight to the stream in call order, each
 * after a boundary line. finish writes the closing boundary, reads the reply and disconnects, so
 * one instance serves one request.
 */
package dalvilia.eventbaseclasses.utils;

import dalvilia.eventbaseclasses.settings.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST: form fields and files, then the response body.
 */
public class MultipartUtility
{
	/**
	 * Multipart headers and boundaries are separated by CRLF.
	 */
	private static final String LINE_FEED = "\r\n";

	private final String boundary;
	private final String charset;
	private final HttpURLConnection connection;
	private final OutputStream outputStream;
	private final PrintWriter writer;

	public MultipartUtility(URL url, String charset) throws IOException
	{
		this.charset = charset;
		// A clock time of 123456 gives "----123456"; each part then opens with "------123456", and
		// the body ends with "------123456--".
		boundary = "----" + System.currentTimeMillis();

		connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(Settings.getConnectTimeout());
		connection.setReadTimeout(Settings.getReadTimeout());
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		// The connection opens here, so a connection failure is thrown by the constructor.
		outputStream = connection.getOutputStream();
		// Autoflush acts only on println, printf and format, not on append, so explicit flush
		// calls are needed.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
	}

	public void addFormField(String name, String value)
	{
		writer.append("--").append(boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	public void addFileBytes(String fieldName, String fileName, byte[] bytes) throws IOException
	{
		writer.append("--").append(boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
		writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
		writer.append(LINE_FEED);
		// The headers must reach the stream before the raw bytes, which bypass the writer.
		writer.flush();

		outputStream.write(bytes);
		outputStream.flush();

		writer.append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Ends the request and returns the response body. A status other than 2xx throws.
	 */
	public String finish() throws IOException
	{
		writer.append("--").append(boundary).append("--").append(LINE_FEED);
		// Closing the writer also closes the request stream, which ends the body.
		writer.close();

		try
		{
			int status = connection.getResponseCode();
			// A non-2xx status throws before the body is read; the finally block still
			// disconnects.
			if (status < 200 || status >= 300)
				throw new IOException("Server returned status " + status);

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
			StringBuilder response = new StringBuilder();
			String line;
			// readLine drops line ends, so CRLF replies come back with LF only, and a final \n is
			// added even if the body had none.
			while ((line = reader.readLine()) != null)
				response.append(line).append("\n");
			reader.close();

			return response.toString();
		}
		finally
		{
			connection.disconnect();
		}
	}
}
