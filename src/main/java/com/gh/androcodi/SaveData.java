/*
 * Serializable save snapshot holding the board vector, step count, design scale factors, elapsed
 * value and label, with a getter for the label only.
 */
package com.gh.androcodi;

import java.io.Serializable;

import app.game.ui.Vector2;

public class SaveData implements Serializable {
    Vector2 board;
    int steps;
    float scaleX,scaleY; // 디자인 배율축소
    int elapsed;
    String label;
    
    // 생성자
    public SaveData(Vector2 board, int steps, float scaleX, float scaleY, int elapsed, String label)
    {
    	// Stores a new Vector2 built from board rather than the caller's own instance.
    	this.board = new Vector2(board);
    	this.steps = steps;
    	this.scaleX = scaleX;
    	this.scaleY = scaleY;
    	this.elapsed = elapsed;
    	this.label = label;
    }
    public String getLabel(){return this.label;}
}
