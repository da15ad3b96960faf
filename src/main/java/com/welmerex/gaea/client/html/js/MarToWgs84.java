/*
 * Converts a coordinate pair by inverting a gridded offset lookup loaded lazily from asset files
 * into static tables shared by all callers. convert reads flat tables from initTable2, while
 * convert2 rebuilds values from base rows plus byte deltas through tableValue. Both run the same
 * ten-round fixed-point search with bilinear interpolation and return null once the estimate
 * leaves the grid.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class MarToWgs84{
	final static int TABLESIZE = 45*6600;
	static int[][] ori = new int[2][660];
	static byte[][][] dx = new byte[2][450][660];
	static int[] TableX = null;
	static int[] TableY = null;
	
	static boolean tableInit = false;
	
	/**
	 * Row-major index with 660 columns per row: ID(444, 299) = 299*660+444 = 197784.
	 */
	static int ID(int x,int y){
		return y*660+x;
	}

	public static double[] convert(double x,double y,Context context){
		// tableInit is initTable's flag; this method checks the tables it reads directly.
		if(TableX==null || TableY==null){
			initTable2(context);
		}
		double xx = x;
		double yy = y;
		double expX,expY;
		// Searches for the point whose interpolated table value equals the input. When expX equals
		// x, the update gives (xx + x - expX + xx)/2 = xx. Ten rounds run with no convergence
		// test.
		for (int i=0; i<10; ++i){
			// Checked every round, so an estimate that drifts off the grid returns null.
			if ((xx<72.0) || (xx>137.9) || (yy<10.0) || (yy>54.9)) return null;
			// Cells are 0.1 wide: xx=116.43 and yy=39.91 give intX=444 and intY=299, then xmod≈0.3
			// and ymod≈0.1.
			int intX = (int)((xx-72.0)*10.0);
			int intY = (int)((yy-10.0)*10.0);
			double a00 = ((double)TableX[ID(intX,intY)])/100000.0;
			double b00 = ((double)TableY[ID(intX,intY)])/100000.0;
			double a10 = ((double)TableX[ID(intX+1,intY)])/100000.0;
			double b10 = ((double)TableY[ID(intX+1,intY)])/100000.0;
			double a11 = ((double)TableX[ID(intX+1,intY+1)])/100000.0;
			double b11 = ((double)TableY[ID(intX+1,intY+1)])/100000.0;
			double a01 = ((double)TableX[ID(intX,intY+1)])/100000.0;
			double b01 = ((double)TableY[ID(intX,intY+1)])/100000.0;

			double xmod = ((xx-72.0)-0.1*intX)*10.0;
			double ymod = ((yy-10.0)-0.1*intY)*10.0;
			
			// The four weights sum to 1, so at xmod=ymod=0 the result is exactly a00.
			expX = (1.0-xmod)*(1.0-ymod)*a00 + (1-ymod)*xmod*a10 + xmod*ymod*a11 + (1-xmod)*ymod*a01;
			expY = (1.0-xmod)*(1.0-ymod)*b00 + (1-ymod)*xmod*b10 + xmod*ymod*b11 + (1-xmod)*ymod*b01;
 
			xx = (xx + x - (expX - xx))/2.0;
			yy = (yy + y - (expY - yy))/2.0;
		}	
		
		return new double[]{xx,yy};
	}
	
	public static double[] convert2(double x,double y,Context context){
		if(!tableInit){
			initTable(context);
		}
		double xx = x;
		double yy = y;
		double expX,expY;
		for (int i=0; i<10; ++i){
			if ((xx<72.0) || (xx>137.9) || (yy<10.0) || (yy>54.9)) return null;
			int intX = (int)((xx-72.0)*10.0);
			int intY = (int)((yy-10.0)*10.0);
			
			double a00 = tableValue(0,intX,intY);
			double b00 = tableValue(1,intX,intY);
			double a10 = tableValue(0,intX+1,intY);
			double b10 = tableValue(1,intX+1,intY);
			double a11 = tableValue(0,intX+1,intY+1);
			double b11 = tableValue(1,intX+1,intY+1);
			double a01 = tableValue(0,intX,intY+1);
			double b01 = tableValue(1,intX,intY+1);

			double xmod = ((xx-72.0)-0.1*intX)*10.0;
			double ymod = ((yy-10.0)-0.1*intY)*10.0;
			
			expX = (1.0-xmod)*(1.0-ymod)*a00 + (1-ymod)*xmod*a10 + xmod*ymod*a11 + (1-xmod)*ymod*a01;
			expY = (1.0-xmod)*(1.0-ymod)*b00 + (1-ymod)*xmod*b10 + xmod*ymod*b11 + (1-xmod)*ymod*b01;
 
			xx = (xx + x - (expX - xx))/2.0;
			yy = (yy + y - (expY - yy))/2.0;
		}	
		
		return new double[]{xx,yy};
	}
	
	
	static void initTable(Context context){
		InputStream is = null;
		try{
			is = context.getAssets().open("data/oridx.oos");
			ObjectInputStream ois = new ObjectInputStream(is);
			// The asset must hold an Object[] of the int[][] bases and the byte[][][] deltas; any
			// other shape throws, the exception is swallowed and tableInit stays false.
			Object[] arrals = (Object[])ois.readObject();
			ori = (int[][])arrals[0];
			dx = (byte[][][])arrals[1];

			tableInit = true;
		}
		catch(Exception e){
		}
		finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Both tables must load; if either fails the method returns early and convert retries the
	 * load on its next call, as TableX or TableY is still null.
	 */
	static void initTable2(Context context){
		InputStream is = null;
		try{
			is = context.getAssets().open("data/x.oos");
			ObjectInputStream ois = new ObjectInputStream(is);
			TableX = (int[])ois.readObject();

		}
		catch(Exception e){
			return;
		}
		finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try{
			is = context.getAssets().open("data/y.oos");
			ObjectInputStream ois = new ObjectInputStream(is);
			TableY = (int[])ois.readObject();

		}
		catch(Exception e){
			return;
		}
		finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static double tableValue(int index,int x,int y){
		// Sums column x's base and the deltas of rows 0 to y-1, and table 1 also adds 10000 per
		// row. For example, y=2 gives ori[1][x]+dx[1][0][x]+dx[1][1][x]+20000.
		int sum = ori[index][x];
		for(int i=0;i<y;i++){
			sum+=dx[index][i][x];
			if(index==1) sum+=10000;
		}
		
		return  ((double)sum)/100000.0;
	}
}
