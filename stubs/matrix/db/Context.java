// Stand-in for the PLM platform's server context: it checks the URL and prints the sign-in; sign-in itself is not rebuilt.
package matrix.db;

import java.net.URL;

public class Context
{
  private String _url;
  private String _user;
  private String _role;

  public Context (String url)
  {
    _url = url;
  }

  public void setUser (String user)
  {
    _user = user;
  }

  public void setPassword (String password)
  {
  }

  public void setRole (String role)
  {
    _role = role;
  }

  public void setApplication (String application)
  {
  }

  public void setVault (String vault)
  {
  }

  public void start (boolean b) throws Exception
  {
    connect ();
  }

  public void connect () throws Exception
  {
    new URL (_url);
    System.out.println ("=== Connected to " + _url + " as " + _user + (_role == null ? "" : ", " + _role));
  }
}
