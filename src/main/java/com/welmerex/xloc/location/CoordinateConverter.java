/*
 * Maps a longitude/latitude pair through two gridded tables loaded from an asset, inverting the
 * mapping by repeated bilinear lookups. convertCoordinate loads the tables on first use, then
 * getOffset rebuilds each grid value from a base row plus accumulated row deltas. The tables and
 * the loaded flag are static and shared by all callers.
 */
package com.welmerex.xloc.location;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class CoordinateConverter {
	static boolean dataLoaded = false;
	/**
	 * One column per 0.1 degree of longitude from 72, so 660 columns; the first index picks table
	 * 0 for x or table 1 for y.
	 */
	static int
	[][] offsetBase = new int [2][66*10];
	/**
	 * Per-row byte deltas: 450 rows, one per 0.1 degree of latitude from 10, by 660 columns.
	 */
	static byte
	[][][] offsetDelta = new byte [2][45*10][66*10];
	
	/**
	 * The value at row y is the base plus the deltas of rows 0 to y-1 in column x; table 1 also
	 * adds 10000 per row, which is 0.1 after the divide. Example: base 500, deltas 3 and -1, y 2:
	 * table 0 gives 0.00502 and table 1 gives 0.20502.
	 */
	public static double getOffset(int index, int x, int y) {
		int v;
		
		v=offsetBase[index][x];
		for(int i=0;i<y;i++) {
			v+=offsetDelta[index][i][x];
			if(index==1) {
				v+=10000;
			}
		}
		
		return v/(double)100000;
	}
	
	// loads the offset grid from assets; stays unloaded when reading fails
	static void loadOffsetData(Context context) {
		ObjectInputStream ois = null;
        InputStream isOffset = null;
		try {
			// The asset must hold a serialized Object[] whose first element is int[][] and second
			// is byte[][][]; any exception, including a failed cast, returns before dataLoaded is
			// set, so the next call tries again.
			isOffset = context.getAssets().open("data/oridx.oos");
	        ois = new ObjectInputStream(isOffset);
            Object[] o=(Object[])ois.readObject();
            
            offsetBase=(int[][])o[0];
            offsetDelta=(byte[][][])o[1];
            
        } catch (Exception e) {
        	return;
        } finally {
	        if (isOffset != null) {
	            try {
	            	isOffset.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
		}
		dataLoaded=true;

	}
	
	// iteratively corrects the coordinate using bilinear interpolation of the offset grid
	public static double[] convertCoordinate(
			final double longitude, 
			final double latitude,
			Context context) {
		// If loading failed, the zero-filled table 0 makes ofx 0, so the first pass moves x by
		// half the input longitude and the next bounds check returns null.
		if(dataLoaded==false) {
			loadOffsetData(context);
		}
        double x = longitude;
        double y = latitude;
        for(int p=0;p<10;p++) {
	        // Bounds are rechecked on every pass, so an estimate that drifts out of range returns
	        // null even when the input was inside.
	        if(x<72 || x>137.9) {
	        	return null;
	        }	        	
	        if(y<10 || y>54.9) {
	        	return null;
	        }
	        	
			int xn=(int)((x-72)*10);
			int yn=(int)((y-10)*10);			
			double offset00x=getOffset(0,xn,yn);
			double offset00y=getOffset(1,xn,yn);			
			double offset10x=getOffset(0,xn+1,yn);
			double offset10y=getOffset(1,xn+1,yn);
			double offset11x=getOffset(0,xn+1,yn+1);
			double offset11y=getOffset(1,xn+1,yn+1);			
			double offset01x=getOffset(0,xn,yn+1);
			double offset01y=getOffset(1,xn,yn+1);			
			// fxd and fyd are the fractional positions inside the 0.1-degree cell, from 0 to 1;
			// for longitude 116.35, xn is 443 and fxd is about 0.5.
			double fxd=(x-72-(double)xn*0.1)*10;
			double fyd=(y-10-(double)yn*0.1)*10;			
			double ofx=(1-fxd)*(1-fyd)*offset00x+(1-fyd)*fxd*offset10x+fxd*fyd*offset11x+(1-fxd)*fyd*offset01x;
			double ofy=(1-fxd)*(1-fyd)*offset00y+(1-fyd)*fxd*offset10y+fxd*fyd*offset11y+(1-fxd)*fyd*offset01y;			
			// Equal to x plus half of (longitude minus ofx): each of the 10 passes moves the
			// estimate by half the gap between the input and the interpolated value at the
			// estimate.
			x=(x+longitude-(ofx-x))/2.0;
			y=(y+latitude-(ofy-y))/2.0;

        }
        double[] ret = {x,y};
        return ret;
	}

}
