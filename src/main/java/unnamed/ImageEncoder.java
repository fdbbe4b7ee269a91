/*
 * Encodes an AWT image as GIF onto the given stream, which it does not close.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as GIF to a stream; javax.imageio does the encoding.
 */
public class ImageEncoder
{
	public Image image;
	public OutputStream out;

	public ImageEncoder(Image image, OutputStream out)
	{
		this.image = image;
		this.out = out;
	}

	public void encode() throws IOException
	{
		// Drawing into a fresh RGB buffer gives ImageIO an image it can write; the image must be
		// loaded already, since an unknown width of -1 makes this constructor throw.
		BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics g = copy.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		if (!ImageIO.write(copy, "gif", out))
			throw new IOException("No GIF writer");
	}
}
