import javax.swing.ImageIcon;

public class Emoticon {
	private ImageIcon icon;
	private String textVersion;

	public String toString() {
		return textVersion;
	}
	
	public ImageIcon getIcon() {
		return icon;
	}

	/**
	 * resourcePath is a classpath resource path; textVersion is the matched text.
	 */
	public Emoticon(String resourcePath,String textVersion) {		
		icon = new ImageIcon(ClassLoader.getSystemResource(resourcePath),textVersion);
		this.textVersion = textVersion;
	}
}
