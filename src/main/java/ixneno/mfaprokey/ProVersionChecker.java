package ixneno.mfaprokey;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a randomized query to the verification server and checks the answer
 * against a value derived from the query.
 */
public final class ProVersionChecker
{
    /**
     * Queries the server up to three times while its answer does not match.
     * The result is returned as one of these integer values:
     *
     * <li>0 indicates that an attempt did not end with a mismatched answer.
     * <li>1 indicates that every attempt ended with a mismatched answer.
     * <li>2 indicates that an attempt threw an exception.
     *
     * @param playStoreResult
     *            the result code sent to the server.
     *
     * @param isProVersion
     *            <code>true</code> if this is the Pro version.
     * @return 0, 1 or 2 as described above.
     */
    public static int verifyWithRetries(final int playStoreResult,
	    boolean isProVersion)
    {
	int result = 0;
	int attempts = 0;
	int returnValue = 0;

	while (result == 0 && attempts < 3)
	{
	    try
	    {
		result = verifyOnce(playStoreResult, isProVersion);
		attempts++;
	    } catch (final Exception e)
	    {
		returnValue = 2;
		return returnValue;
	    }
	}

	if (result == 0)
	{
	    returnValue = 1;
	}
	return returnValue;
    }

    /**
     * Sends one query to the server.
     *
     * @return 1 if the answer matches the expected value, 0 if it doesn't, 2
     *         on any error.
     */
    private static int verifyOnce(final int playStoreResult,
	    boolean isProVersion)
    {
	int returnValue = 2;

	try
	{
	    final String url_base = "http://www.verify-service.example/check.php";

	    int retVal = 0;

	    // Expected answer, derived from the random query number
	    final int queryNumber = (int) (Math.random() * 99999.0);
	    retVal = queryNumber % 11 + queryNumber % 97 * 131 + 412;
	    switch (queryNumber % 6)
	    {
	    case 0:
		retVal += retVal % 13 * 3 + 2;
		break;

	    case 1:
		retVal += retVal % 7 * 8 + 21;
		break;

	    case 2:
		retVal += retVal % 23 * 2 + 8;
		break;

	    case 3:
		retVal += retVal % 29 * 3 + 5;
		break;

	    case 4:
		retVal += retVal % 31 * 4 + 3;
		break;

	    case 5:
		retVal += retVal % 41 / 2 + 12;
		break;
	    }

	    while (retVal < 9999)
	    {
		retVal += 3913;
	    }

	    String urlToTest = url_base + String.format("?q=%d", queryNumber);
	    urlToTest += String.format("&rc=%d", playStoreResult);
	    urlToTest += String.format("&pro=%d", isProVersion ? 1 : 0);
	    urlToTest = urlToTest.replace(" ", "%20");

	    final URLConnection connection = new URL(urlToTest).openConnection();
	    connection.setConnectTimeout(5000);
	    connection.setReadTimeout(5000);
	    connection.connect();
	    final int maxlen = 2048;
	    final InputStream stream = connection.getInputStream();
	    final byte[] buff = new byte[maxlen];
	    for (int i = 0; i < maxlen; i++)
	    {
		buff[i] = 0;
	    }
	    stream.read(buff, 0, maxlen / 2);
	    stream.close();
	    final String response = new String(buff);
	    final int value = Integer.parseInt(response.trim());
	    returnValue = value != retVal ? 0 : 1;
	} catch (final Exception e)
	{
	}

	return returnValue;
    }
}
