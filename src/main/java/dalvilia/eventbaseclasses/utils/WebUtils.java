/*
 * String helpers for server replies and URLs: one pulls the text between the first matching open
 * and close tags out of an XML string by plain substring search, the other splits a URL's query
 * into a key-value map. Neither parses XML nor decodes URL escapes.
 */
package dalvilia.eventbaseclasses.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WebUtils
{
	private static final String TAG = "WebUtils";

	public static String getFieldFromTag(String responseXML, String name)
	{
		String field = null;

		if(responseXML == null)
			return null;

		// Only the first occurrence of each tag is found, and an opening tag with attributes such
		// as <name id="1"> does not match.
		int    istart    = responseXML.indexOf (String.format("<%s>", name));
		int    iend      = responseXML.indexOf (String.format("</%s>", name));
		// Adding name.length() + 2 skips "<", the name and ">"; e.g. name "id" in "<id>42</id>"
		// gives istart 0, iend 6 and substring(4, 6) = "42". Returns null when either tag is
		// missing.
		if(istart != -1 && iend != -1) 
			field = responseXML.substring(istart + name.length() + 2, iend) ;
		else
			Log.w(TAG, "Unable to find the field : <"+name+">");

		return field;
	}

	/**
	 * url must be non-null. Pairs after the first '?' are split on '&' and '='. Values
	 * are not URL-decoded, a repeated key keeps its last value, and a key without '=' before the
	 * next '&' gets an empty value.
	 */
	public static Map<String, String> getParametersInUrl(String url)
	{
		Map<String, String> params = new HashMap<String, String>();

		int istart_question = url.indexOf('?') ;
		// This '=' search on the whole URL only decides whether to parse at all; it is searched
		// again inside the query below.
		int istart_equal    = url.indexOf('=');

		// Only parse when the URL has a query part with parameters
		if(istart_question != -1 && istart_equal != -1)
		{
			String parameters = url.substring(istart_question + 1);
			istart_equal      = parameters.indexOf('=');

			if(istart_equal == -1)
				return params;

			int istart_and = parameters.indexOf('&');
			if(istart_and == -1)
			{
				params.put(parameters.substring(0, istart_equal), parameters.substring(istart_equal + 1));
			}
			else
			{
				// When '&' comes before '=', the key ends at '&' and gets an empty value; e.g.
				// "a&b=2" stores a="" here, then the loop stores b="2".
				params.put(parameters.substring(0, Math.min(istart_equal, istart_and)), istart_equal < istart_and ? parameters.substring(istart_equal + 1, istart_and) : "");
	
				// A trailing '&' ends parsing with the pairs read so far.
				if(istart_and == parameters.length() - 1)
					return params;

				parameters = parameters.substring(istart_and + 1);
				while(parameters.length() > 0)
				{
					istart_equal = parameters.indexOf('=');
					// The first remaining segment chain with no '=' anywhere ends parsing, so a
					// final bare key is dropped.
					if(istart_equal == -1)
						return params;

					istart_and = parameters.indexOf('&');
					if(istart_and == -1)
					{
						params.put(parameters.substring(0, istart_equal), parameters.substring(istart_equal + 1));
						return params;
					}
					else
					{
						params.put(parameters.substring(0, Math.min(istart_equal, istart_and)), istart_equal < istart_and ? parameters.substring(istart_equal + 1, istart_and) : "");
					}
		
					if(istart_and == parameters.length() - 1)
						return params;

					parameters = parameters.substring(istart_and + 1);
				}
			}
		}

		return params;
	}
}
