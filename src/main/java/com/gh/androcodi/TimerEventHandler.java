/*
 * Handles event id 1 for the game screen by walking the connection's queued responses and
 * consuming the types it recognises: ranking replies, subtitle notices, notices, ads and errors.
 * Each becomes a dialog, a message or a settings change, and messages of any other type are left
 * queued. It shares waiting, timer and state with GameScreen. Unlike the logo handler, an ERR
 * message also sends the screen back to S_TITLE, and waiting is cleared after every non-null
 * message except a discarded ranking reply.
 */
package com.gh.androcodi;

import app.game.ui.NetMessage;
import app.game.ui.TouchListener;

class TimerEventHandler extends TouchListener {

final GameScreen screen;
    
    TimerEventHandler(GameScreen screen) {
	this.screen = screen;
    }

    @Override
    public void onEvent(int id)
    {
    	if (id == 1) {
    		for (int i = 0; i < screen.view.connection.responses.size(); i++) {
    			NetMessage message = screen.view.connection.responses.get(i);
    			if (message != null) {
    				if (message.getType().equals("RRG")) {
    					// Ranking entries are loaded only while the screen is in S_RANKNET.
    					// Otherwise the reply is dropped.
    					if (screen.state == GameScreen.GameState.S_RANKNET) {
	    					screen.view.connection.responses.remove(i);
	    					i--;
	    					int count = message.getInt("MAX");
    				    	screen.view.settings.setRankingEnabled(true);
    				    	screen.view.settings.setRankingVisible(true);
	    			    	// count comes from the MAX field, so zero or a negative value adds no
	    			    	// entry.
	    			    	for (int n = 0; n < count; n++) {
		    			    	screen.view.settings.addRankEntry(true, message.getInt("SC"), 1.0f, message.getString("NM"), message.getString("NT"));
	    			    	}
    					}
    					else {
	    					screen.view.connection.responses.remove(i);
	    					i--;
	    					continue;
    					}
    				}
    				else if (message.getType().equals("XUX")) {
    					screen.view.subtitleText = message.getString("URL");

    					screen.view.showDialog(9, "INFO", message.getString("TXT"));
    	    			screen.view.connection.responses.remove(i);
    	    			i--;
    				}
    				else if (message.getType().equals("NOT")) {
    	    			screen.view.connection.responses.remove(i);
    	    			i--;
    					screen.view.showDialog(2, "INFO", message.getString("TXT"));
    				}
    				else if (message.getType().equals("ADG")) {
    					screen.view.connection.responses.remove(i);
    					i--;
    					screen.view.showMessage(message.getString("URL"), message.getString("AID"));
    					String text = message.getString("TXT");
    					if (text != null)
    						screen.view.showDialog(2, "INFO", text);
    				}
    				else if (message.getType().equals("ERR")) {
    					screen.view.connection.responses.remove(i);
    					i--;
    					screen.view.showDialog(2, "INFO", message.getString("TXT"));
    	    			screen.waiting = true;
    	    			screen.timer = 1000;
    	    			// An error returns the game to the title state as well as showing its
    	    			// text.
    	    			screen.state = GameScreen.GameState.S_TITLE;
   				    }

    				screen.waiting = false;
    				screen.view.connection.update();
    			}
    		}
    	}
    }

}
