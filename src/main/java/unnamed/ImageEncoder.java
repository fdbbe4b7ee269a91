package unnamed;
import java.awt.Image;
import java.io.OutputStream;
public class ImageEncoder { public ImageEncoder(Image i, OutputStream o){} public void encode(){} }
