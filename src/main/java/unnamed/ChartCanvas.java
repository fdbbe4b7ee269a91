package unnamed;
import java.awt.Canvas;
import java.awt.Image;
public class ChartCanvas extends Canvas { public static Image bufferImage = null; }
