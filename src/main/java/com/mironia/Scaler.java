/*
 * Converts between model coordinates and screen pixels using one uniform scale and a display
 * origin, flipping y so that model y grows upward while screen y grows downward.
 */
package com.mironia;

public class Scaler {

	private double scale;
	private float x0,y0;
	
	public Scaler() {
		
	}
	public Scaler( float ox, float oy, double scaleValue) {
		setScale( scaleValue );
		setOriginPosition( ox, oy );
	}
	
	public void setScale( double scaleValue )
	{
		scale = scaleValue;
	}
	
	public void setOriginPosition( float ox, float oy )
	{
		x0 = ox;
		y0 = oy;
	}
	
	public float getDisplayX( Point modelCoords )
	{	
		return (float)( scale*modelCoords.getX() )+x0;
	}
	
	public float getDisplayY( Point modelCoords )
	{	
		return (float)( -scale*modelCoords.getY() )+y0;
	}
	
	/**
	 * This is the inverse of getDisplayX/Y: with scale 2 and origin (100, 100), model (3, 1) maps
	 * to display (106, 98) and back to (3, 1).
	 */
	public Point getModelPoint( float displayX, float displayY ) {
		return new Point( ( displayX-x0 ) / scale, 
						         -( ( displayY-y0 )/scale ));
	}
	
	public float getDisplayDist( double modelDist ) {
		return (float)( scale*modelDist );
	}
	
	public double getModelDist( float displayDist )
	{
		return ( displayDist )/scale;
	}
	
	public double getScale()
	{
		return scale;
	}
	
	public float getX0( )
	{
		return x0;
	}
	
	public float getY0( )
	{
		return y0;
	}
	
	/**
	 * Compares scale and origin exactly.
	 */
	public boolean equal( Scaler sc ) {
		if( scale == sc.getScale() && x0 == sc.getX0() && y0 == sc.getY0() )
			return true;
		else return false;
	}
}
