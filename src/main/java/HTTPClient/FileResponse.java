package HTTPClient;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  This class represents a response to a given file.
 */
class FileResponse extends HTTPResponse {

    private FileInputStream input = null;

    private long size;
    private String file;


    /**
     *  Opens the file on first use and returns its stream.
     *
     *@return                the stream of the file
     *@exception  IOException  if the file can't be opened
     */
    public InputStream getInputStream() throws IOException {
        if (input == null)
            input = new FileInputStream(file);
        return input;
    }

    /**
     *  Constructor for the FileResponse object
     *
     *@param  uri         path of the file, with '/' as separator
     */
    public FileResponse(String uri)  throws IOException {
        // Every '/' becomes the platform's separator. The readability check and the length both
        // use the converted path.
        file = uri.replace('/', File.separatorChar);
        if (!new File (file).canRead())
            throw new IOException (uri + " not found");
        // The size is taken once, here. getData sizes its buffer from it.
        size = new File (file).length();
    }

    private byte[] Data = null;


    /**
     *  Reads the file content once and caches it.
     *
     *@exception  IOException  if the file can't be read
     */
    public synchronized byte[] getData() throws IOException {
	if (Data != null)
	    return Data;

	// The buffer length is the size read in the constructor, cast to int; it is filled whole.
	Data = new byte[(int)size];
	new DataInputStream(getInputStream()).readFully (Data);
	getInputStream().close();

	return Data;
    }

    /**
     * Always returns false.
     */
    synchronized boolean handleResponse()
	throws IOException, ModuleException
    {
        return false;
    }
}
