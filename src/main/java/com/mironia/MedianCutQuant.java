package com.mironia;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a 256-colour palette. It starts from the most frequent picture colours and repeatedly
 * moves each palette entry to the weighted mean of the picture colours closest to it. It then maps
 * pixels to palette indices.
 */
public class MedianCutQuant {
	private static final int ITER_MAX = 50;
	private static final int DIST_SEUIL = 10;
	private int picture[];
	private int colorPalette[] = new int[256];
	private HashMap<Integer, Integer> colorMapClosest;

	public MedianCutQuant(int[] picture) {
		this.picture = picture;
	}
	
	/**
	 * Must run before map(), because map() reads the cache created here.
	 */
	public byte[] process() {
		applyAlgo();
		colorMapClosest = new HashMap<Integer, Integer>();
		return colorMap();
	}
	
	private void applyAlgo() {
		/* 1/ determiner les couleurs qu'on n'a le droit d'utiliser (toutes celles de l'image) */
		/* 1.7 trier des couleurs selon leur frequence */
		/* 2/ les classer en 256 groupes selon leur distances */
		/* 3/ iterer 50 fois */
		Map<Integer, Integer> colorFreq = new HashMap<Integer, Integer>();
		for(int i=0;i<picture.length;i++){
			if(!colorFreq.containsKey(picture[i])) {
				// Every colour's count starts at 200, so a colour seen 3 times weighs 203 in the
				// averages below.
				colorFreq.put(picture[i], 200);
			}
			colorFreq.put(picture[i], colorFreq.get(picture[i]) + 1);
		}
		int[] sortedColors = sortByValue(colorFreq);
		// With fewer than 256 distinct colours, the remaining palette entries stay 0.
		for(int i=0;i<Math.min(256, sortedColors.length);i++) {
			colorPalette[i] = sortedColors[i];
		}
		
		// new variables for algo, allocated once and emptied at the start of each iteration
		@SuppressWarnings("unchecked")
		ArrayList<Integer> realColorsByPaletteColor[] = new ArrayList[256]; 
		// correspondence between each color in palette and all colors of picture that have this color as their closest
		for(int i=0;i<256;i++) {
			realColorsByPaletteColor[i] = new ArrayList<Integer>();
		}
		int[] radiusByPaletteColor = new int[256]; // radius of group of color in picture associated to each palette color 
		for(int it=0;it<ITER_MAX;it++) {
			final int finalNbIter = it;
			Util.editorActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Integer percentage: iteration 25 of 50 shows 50%.
					ExportDialog.waitingAlertDialog.setMessage(Util.editorActivity.getString(R.string.create_color_palette) + " " + 100*finalNbIter/ITER_MAX + "%");
				}
			});
			
			for(int i=0;i<256;i++) realColorsByPaletteColor[i].clear();
			Arrays.fill(radiusByPaletteColor, 0);
			int dMax = 0; // max distance between a picture color and the closest palette color of each iteration
			int totalDist = 0;
			for(int i=0;i<sortedColors.length;i++) { // for each picture color
				// getting the closest palette color
				// j = index of closest palette color
				// d = distance to j-colored bucket
				int dMin=255+255+255;
				int d, j = 0;
				for(int k=0; k<256; k++) {
					d = colorDistance(sortedColors[i], colorPalette[k]);
					if(d<dMin) {
						dMin=d;
						j=k;
					}
				}				
				totalDist += dMin;
				// dMax update
				dMax = Math.max(dMax, dMin);
				// radiusByPaletteColor update
				radiusByPaletteColor[j] = Math.max(radiusByPaletteColor[j], dMin);
				// correspondingPaletteColor update
				realColorsByPaletteColor[j].add(sortedColors[i]);
			}
			Log.d("totalDist " , totalDist + "");
			Log.d("ecart max =" , dMax + "");
			if(dMax<DIST_SEUIL) {
				Log.d("seuil atteint" , dMax + "");
				break;
			}
			// calculation of new barycenters, or special case for color groups with zero color from picture affected 
			// (to ensure each bucket is closest for one color)
			for(int i=0;i<256;i++) {
				// An empty bucket is reseeded with the colour farthest from the bucket of largest
				// radius. That radius is reset to 0 so a following empty bucket picks another one.
				if(realColorsByPaletteColor[i].isEmpty()) {
					// searching for a freeziable bucket (one with big radius=distance associated) 
					int maxRadius = 0; 
					int maxRadiusIdx = i;
					for(int k=0;k<256;k++) {
						if(radiusByPaletteColor[k]>maxRadius) {
							maxRadius = radiusByPaletteColor[k];
							maxRadiusIdx = k;
						}
					}
					int colorMaxDist=0;
					int freezeColor = 0;
					for(int c: realColorsByPaletteColor[maxRadiusIdx]) {
						if(colorDistance(colorPalette[maxRadiusIdx], c) > colorMaxDist) {
							colorMaxDist = colorDistance(colorPalette[maxRadiusIdx], c);
							freezeColor = c;
						}
					}
					radiusByPaletteColor[maxRadiusIdx] = 0;
					colorPalette[i] = freezeColor;
					// the bucket will be updated next iteration (hopefully not also empty)
				}else{
					int r = 0, g=0, b=0;
					int coeff = 0;
					for(int c: realColorsByPaletteColor[i]) {
						int freq = colorFreq.get(c);
						coeff+= freq;
						r+=freq*((c & 0x00FF0000) >> 16); 
						g+=freq*((c & 0x0000FF00) >> 8); 
						b+=freq*(c & 0x000000FF);
					}
					// coeff is positive because the bucket is non-empty and every weight is at
					// least 201. Alpha is forced to 0xFF below.
					r = r/coeff; g = g/coeff; b = b/coeff;
					colorPalette[i] = b+ (g<<8) + (r<<16) + 0xFF000000;
				}
			}
			
		}
	}
	
	/** compute |r1 - r2| + |g1 - g2| + |b1 - b2| where c1 = rgb(r1, g1, b1) and c2 = rgb(r2, g2, b2)
	 * @param c1 color 1
	 * @param c2 color 2
	 * @return the distance between the two colors
	 */
	private int colorDistance(int c1, int c2) {
		// Each channel is masked before subtracting and shifted after abs. For example, green 0x10
		// against 0x30 gives 0x2000 >> 8 = 32.
		int dist=0;
		dist+=(Math.abs((c1 & 0x00000FF) - (c2 & 0x00000FF)));
		dist+=(Math.abs((c1 & 0x0000FF00) - (c2 & 0x0000FF00)) >> 8);
		dist+=(Math.abs((c1 & 0x00FF0000) - (c2 & 0x00FF0000)) >> 16);
		return dist;
	}
	
	public byte[] colorMap() {

		// 256 entries of 3 bytes each in R, G, B order; alpha is dropped.
		byte[] map = new byte[768];
		int k=0;
		for (int i = 0; i < 256; i++) {
			map[k++] = (byte) (colorPalette[i] >> 16);
			map[k++] = (byte) (colorPalette[i] >> 8);
			map[k++] = (byte) (colorPalette[i]);
		}
		return map;
	}
	
	public int map(int aRGB) {
		// Alpha is forced opaque, so colours differing only in alpha share one cache entry. Ties
		// go to the lowest index.
		aRGB = aRGB | 0xFF000000;
		
		int index = 0;
		int d = Integer.MAX_VALUE;
		if(colorMapClosest.containsKey(aRGB))
			index = colorMapClosest.get(aRGB);
		else {
			for (int k=0; k<256; k++) {		
				int tmp =  colorDistance(colorPalette[k], aRGB);
				if(d > tmp) {
					d = tmp;
					index = k;
				}
			}
			colorMapClosest.put(aRGB, index);
		}
		return index;
	}
	
	/**
	 * Sorted by descending count.
	 */
	private int[] sortByValue(Map<Integer, Integer> map){
		ValueComparator comparator =  new ValueComparator(map);
		TreeMap<Integer,Integer> sorted_map = new TreeMap<Integer,Integer>(comparator);
		Log.d("Number different colors", "" + map.size());
		sorted_map.putAll(map);
		int[] result = new int[map.size()];
		int k = 0;
		for(Integer i: sorted_map.keySet()) result[k++]=i;
		return result;
	}

	class ValueComparator implements Comparator<Integer> {
		Map<Integer, Integer> base;
		
		public ValueComparator(Map<Integer, Integer> base) {
			this.base = base;
		}

		// Note: this comparator imposes orderings that are inconsistent with
		// equals.
		public int compare(Integer a, Integer b) {
			// The comparator never returns 0, so equal counts stay as separate keys. Only
			// iteration over this TreeMap works; get() cannot find keys.
			if (base.get(a) >= base.get(b)) {
				return -1;
			} else {
				return 1;
			} 
		}
	}
}
