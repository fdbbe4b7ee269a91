package unnamed;
public class ChartBuilder { public ChartBuilder(Object o){} public void setParameter(String k, String v){} public ChartCanvas buildChart(boolean a, boolean b){return new ChartCanvas();} }
