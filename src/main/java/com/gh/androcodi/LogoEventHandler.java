package com.gh.androcodi;

import app.game.ui.NetMessage;
import app.game.ui.TouchListener;

class LogoEventHandler extends TouchListener {

	final LogoScreen screen;
    
    // 생성자
    LogoEventHandler(LogoScreen screen) {
	this.screen = screen;
    }

    @Override
    public void onEvent(int id)
    {
    	// Any nonzero event code drains responses. Waiting is cleared once here, so ERR's later
    	// true value stays.
    	if (id != 0) {
	    	screen.waiting = false;
    		// Removing an entry shifts the list, so i is decremented after each removal.
    		// Unrecognised types are left in place.
    		for (int i = 0; i < screen.view.connection.responses.size(); i++) {
    			NetMessage o = screen.view.connection.responses.get(i);
    			if (o != null) {
    				if (o.getType().equals("RRG")) {
    					// Outside LOGO_RANKNET, RRG messages are dropped and skip the update call.
    					if (screen.state == LogoScreen.LogoState.LOGO_RANKNET) {
	    					screen.view.connection.responses.remove(i);
	    					i--;
	    					int prizeId = o.getInt("MAX");
    				    	screen.view.settings.setRankingEnabled(true);
    				    	screen.view.settings.setRankingVisible(true);
	    			    	// Adds MAX identical entries. A MAX of zero or less adds none.
	    			    	for (int rii = 0; rii < prizeId; rii++) {
		    			    	screen.view.settings.addRankEntry(true, o.getInt("SC"), 1.0f, o.getString("NM"), o.getString("NT"));
	    			    	}
    					}
    					else {
	    					screen.view.connection.responses.remove(i);
	    					i--;
	    					continue;
    					}
    				}
    				else if (o.getType().equals("XUX")) {
    					screen.view.subtitleText = o.getString("URL");

    					screen.view.showDialog(9, "INFO", o.getString("TXT"));
    	    			screen.view.connection.responses.remove(i);
    	    			i--;
    				}
    				else if (o.getType().equals("NOT")) {
    	    			screen.view.connection.responses.remove(i);
    	    			i--;
    					screen.view.showDialog(2, "INFO", o.getString("TXT"));
    				}
    				else if (o.getType().equals("ADG")) {
    					screen.view.connection.responses.remove(i);
    					i--;
    					screen.view.showMessage(o.getString("URL"), o.getString("AID"));
    					String text = o.getString("TXT");
    					if (text != null)
    						screen.view.showDialog(2, "INFO", text);
    					// Only an ADG that carries an AID sends the logo back to LOGO_INIT.
    					if (o.getString("AID") != null)
	    					screen.state = LogoScreen.LogoState.LOGO_INIT;
    				}
    				else if (o.getType().equals("ERR")) {
    					screen.view.connection.responses.remove(i);
    					i--;
    					screen.view.showDialog(2, "INFO", o.getString("TXT"));
    	    			screen.waiting = true;
    	    			// ERR keeps the current state and sets a timer of 1000.
    	    			screen.timer = 1000;
   				    }

    				screen.view.connection.update();
    			}
    		}
		}
	}

}
