/*
 * load(InputStream, String) decodes the stream with the named charset and passes the reader to
 * Properties.load(Reader); an unknown charset name throws UnsupportedEncodingException, which is
 * an IOException.
 */
package tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Properties that can also be read in a given charset, such as the UTF-16 lang.ini.
 */
public class UnicodeProperties extends Properties {

  private static final long serialVersionUID = 1L;

  public synchronized void load(InputStream in, String charsetName) throws IOException {
    load(new InputStreamReader(in, charsetName));
  }
}
