/*
 * Plain holder for one address record: an integer id plus nine string fields, each with a setter
 * and getter that store or return the value as given. JSONParser.parseUserAddress fills the id and
 * seven of the text fields from one JSON element, and never sets latitude or longitude.
 */
package Models;

public class Address {
	/**
	 * Taken from the "_id" key by parseUserAddress; it stays 0 until setID is called.
	 */
	private int _id;
	
	private String _filikiOnomasia;
	private String _odos;
	private String _orofos;
	private String _tilefwno;
	private String _onomaKoudouni;
	private String _prosthetaStoixeia;
	/**
	 * Kept as text: parseUserAddress copies "_elaxistiParaggelia" as a string without reading it
	 * as a number.
	 */
	private String _elaxistiParaggelia;
	/**
	 * Coordinates are strings, so callers must parse them before doing any arithmetic; they stay
	 * null unless some caller sets them.
	 */
	private String _latitude;
	private String _longitude;
	
	public void setID(int value) 
	{
		_id = value;
	}
	
	public int getID()
	{
		return _id;
	}
	
	public void setFilikiOnomasia(String value)
	{
		_filikiOnomasia = value;
	}
	
	public String getFilikiOnomasia()
	{
		return _filikiOnomasia;
	}
	
	public void setOdos(String value)
	{
		_odos = value;
	}
	
	public String getOdos()
	{
		return _odos;
	}
	
	public void setOrofos(String value)
	{
		_orofos = value;
	}
	
	public String getOrofos()
	{
		return _orofos;
	}
	
	public void setTilefwno(String value)
	{
		_tilefwno = value;
	}
	
	public String getTilefwno()
	{
		return _tilefwno;
	}
	
	public void setOnomaKoudouni(String value)
	{
		_onomaKoudouni = value;
	}
	
	public String getOnomaKoudouni()
	{
		return _onomaKoudouni;
	}
	
	public void setProsthetaStoixeia(String value)
	{
		_prosthetaStoixeia = value;
	}
	
	public String getProsthetaStoixeia()
	{
		return _prosthetaStoixeia;
	}
	
	public void setElaxistiParaggelia(String value)
	{
		_elaxistiParaggelia = value;
	}
	
	public String getElaxistiParaggelia()
	{
		return _elaxistiParaggelia;
	}
	
	public void setLatitude(String value)
	{
		_latitude = value;
	}
	
	public String getLatitude()
	{
		return _latitude;
	}
	
	public void setLongitude(String value)
	{
		_longitude = value;
	}
	
	public String getLongitude()
	{
		return _longitude;
	}
}
