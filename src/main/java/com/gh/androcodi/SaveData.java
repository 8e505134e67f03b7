package com.gh.androcodi;

import java.io.Serializable;

import app.game.ui.Vector2;

/**
 * Serializable, so every field type, Vector2 included, must also be serializable.
 */
public class SaveData implements Serializable {
    Vector2 board;
    int steps;
    float scaleX,scaleY; // 디자인 배율축소
    int elapsed;
    String label;
    
    // 생성자
    public SaveData(Vector2 v, int step, float scalx, float scaly, int e, String name)
    {
    	this.board = new Vector2(v);
    	this.steps = step;
    	this.scaleX = scalx;
    	this.scaleY = scaly;
    	this.elapsed = e;
    	this.label = name;
    }
    public String getLabel(){return this.label;}
}
