/*
 * Draws four moving points as a closed outline, plus five trailing copies from earlier positions,
 * on an Android Canvas. The constructor scatters the points inside width and height; each
 * drawLines call shifts the history, moves and bounces the points, and draws all outlines in one
 * color that is re-picked on every edge hit.
 */
package com.xiaomi.mihome.mystify;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Mystify {

	static class POINT {
		/**
		 * Past positions, index 0 newest; drawLines draws only these.
		 */
		int Oldx[] = new int[NumOfPolygan];
		int Oldy[] = new int[NumOfPolygan];
		
		int x;
		int vx;
		int y;
		int vy;
	}

	static class COLOR {
		int nRed;
		int nGreen;
		int nBlue;
	}

	private POINT pt[];
	private COLOR color;
	private final static int NumOfPoint = 4;	
	private final static int NumOfPolygan = 6;
	private final static int RandMax = 65535;
	private static final int Range = 12;
	private Random random = null;
	private int width = 0;
	private int height = 0;
	public Mystify(int width, int height) {
		this.width = width;
		this.height = height;
		random = new Random();
		pt = new POINT[NumOfPoint];
		for (int i = 0; i < NumOfPoint; i++)
		{
			pt[i] = new POINT();
			// x lands in 20..width+19, so it can start past the right edge; the first move then
			// turns it back.
			pt[i].x = random.nextInt(RandMax)* width/RandMax + 20;
			pt[i].vx = random.nextInt(RandMax)*10/RandMax + 1;
			pt[i].y = random.nextInt(RandMax)* height/RandMax + 30;
			pt[i].vy = random.nextInt(RandMax)*10/RandMax + 1;
			// Seeding every history slot with the start point keeps early frames from drawing
			// lines to (0,0).
			for (int j = 0; j < NumOfPolygan; j++)
			{
				pt[i].Oldx[j]=pt[i].x;
				pt[i].Oldy[j]=pt[i].y;
			}
		}
		color = new COLOR();
		color.nRed = random.nextInt(RandMax)*255/RandMax;
		color.nGreen =  random.nextInt(RandMax)*255/RandMax;
		color.nBlue =  random.nextInt(RandMax)*255/RandMax;
	}
	
	/**
	 * History shifts before the move, so each call draws positions from before its own update; a
	 * new point appears one call later.
	 */
	public void drawLines(Canvas c, Paint paint) {
	    // shift the polygon backwards removing the last vertex
		for (int i = 0; i < NumOfPoint; i++)
		{
			for (int j = NumOfPolygan-1; j > 0; j--)
			{
				pt[i].Oldx[j] = pt[i].Oldx[j-1];
				pt[i].Oldy[j] = pt[i].Oldy[j-1];
			}
			pt[i].Oldx[0]= pt[i].x;
			pt[i].Oldy[0]= pt[i].y;
		}
		//calculate new points pos
		for (int i=0;i<NumOfPoint;i++){
			if (pt[i].x>=width) {
				// Example: r = 32767 gives 32767*12/65535 = 5, so vx becomes -6; speeds after a
				// bounce run 1..12.
				pt[i].vx=-random.nextInt(RandMax)*Range/RandMax-1;
					ChangeColor();
			}
			else if (pt[i].x<=0) {
				pt[i].vx=random.nextInt(RandMax)*Range/RandMax+1;
					ChangeColor();
			}
			if (pt[i].y>=height) {
					pt[i].vy=-random.nextInt(RandMax)*Range/RandMax-1;
					ChangeColor();
			}
			else if (pt[i].y<=0) {
					pt[i].vy=random.nextInt(RandMax)*Range/RandMax+1;
					ChangeColor();
			}
			pt[i].x += pt[i].vx;
			pt[i].y += pt[i].vy;
		}

		//Let's draw the polygons!
		paint.setStrokeWidth(1);
		paint.setARGB(255, color.nRed, color.nGreen, color.nBlue);
		for (int i=0;i<NumOfPoint-1;i++){
			for (int j=0;j<NumOfPolygan;j++){
				c.drawLine(pt[i].Oldx[j], pt[i].Oldy[j], pt[i+1].Oldx[j], pt[i+1].Oldy[j], paint);
			}
		} 
		// With the loop below, closes the last-to-first side of all six outlines.
		c.drawLine(pt[NumOfPoint-1].Oldx[0], pt[NumOfPoint-1].Oldy[0], pt[0].Oldx[0], pt[0].Oldy[0], paint);
		for (int j=1;j<NumOfPolygan;j++){
			c.drawLine(pt[NumOfPoint-1].Oldx[j], pt[NumOfPoint-1].Oldy[j], pt[0].Oldx[j], pt[0].Oldy[j], paint);
		} 
		
	}
	
	/**
	 * Components land in 0..254; with several edge hits in one frame, the last pick wins.
	 */
	void ChangeColor(){
		color.nRed = random.nextInt(RandMax)*255/RandMax;
		color.nGreen =  random.nextInt(RandMax)*255/RandMax; 
		color.nBlue =  random.nextInt(RandMax)*255/RandMax; 
	}
}
