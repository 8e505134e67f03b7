/*
 * Reacts to an event on the logo screen by walking the connection's queued responses. Each message
 * of a handled type is removed from the list and turned into ranking entries, a dialog, a
 * subtitle, a message or a state change. Messages of any other type stay in the list. It reads and
 * writes the shared LogoScreen fields waiting, state and timer.
 */
package com.gh.androcodi;

import app.game.ui.NetMessage;
import app.game.ui.TouchListener;

class LogoEventHandler extends TouchListener {

	/**
	 * Screen whose view, connection, state, waiting and timer fields this handler reads and
	 * changes.
	 */
	final LogoScreen screen;
    
    // 생성자
    LogoEventHandler(LogoScreen screen) {
	this.screen = screen;
    }

    @Override
    public void onEvent(int id)
    {
    	// Id 0 is ignored. Any other id clears waiting first, and of the handled types only an ERR
    	// message sets it back to true.
    	if (id != 0) {
	    	screen.waiting = false;
    		for (int i = 0; i < screen.view.connection.responses.size(); i++) {
    			NetMessage message = screen.view.connection.responses.get(i);
    			if (message != null) {
    				if (message.getType().equals("RRG")) {
    					if (screen.state == LogoScreen.LogoState.LOGO_RANKNET) {
	    					screen.view.connection.responses.remove(i);
	    					// Removal shifts the later elements down one slot, so decrementing i
	    					// makes the loop's increment land on the element that moved into this
	    					// slot instead of skipping it.
	    					i--;
	    					int count = message.getInt("MAX");
    				    	screen.view.settings.setRankingEnabled(true);
    				    	screen.view.settings.setRankingVisible(true);
	    			    	for (int n = 0; n < count; n++) {
		    			    	screen.view.settings.addRankEntry(true, message.getInt("SC"), 1.0f, message.getString("NM"), message.getString("NT"));
	    			    	}
    					}
    					else {
	    					// A ranking reply that arrives outside LOGO_RANKNET is discarded, and
	    					// continue skips the connection update below.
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
    					if (message.getString("AID") != null)
	    					screen.state = LogoScreen.LogoState.LOGO_INIT;
    				}
    				else if (message.getType().equals("ERR")) {
    					screen.view.connection.responses.remove(i);
    					i--;
    					screen.view.showDialog(2, "INFO", message.getString("TXT"));
    	    			screen.waiting = true;
    	    			screen.timer = 1000;
   				    }

    				screen.view.connection.update();
    			}
    		}
		}
	}

}
