/*
 * Fills one option's layout view from an Option and keeps it in step with game state. bind must
 * run first: it writes the texts, loads the image behind a spinner, wires image and info taps
 * through reflection, and looks up the two percentage labels. After that, setPowerup,
 * setPercentage and setSelected change the view. The current powerup decides which percentage
 * label shows and how its text is formatted, and the last shown percentage is cached so that
 * unchanged values are not redrawn.
 */
package ie.ralvolin.thepryzmanor.sol.controller;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Result;
import ie.ralvolin.game.core.utilities.UnitConverter;
import ie.ralvolin.game.graphics.layout.ClickAdapter;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.Button;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Spinner;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;
import ie.ralvolin.thepryzmanor.sol.model.ImageData;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.powerup.PowerupType;
import ie.ralvolin.thepryzmanor.sol.utilities.OptionSelectListener;

/**
 * Pick Option View Controller
 * 
 * Controller Class for the Pick Option Layout Templates
 * Bind to the Views returned by the build template method.
 * 
 */
public class OptionController {
    private static final String TAG = "Pick Option Controller";

    /**
     * Last values passed to setPercentage. Both start at 0, so a first setPercentage(0, 0) is
     * treated as unchanged and writes no text.
     */
    private int decimalPlaces;
    private int percentage;
    
    private ImageData.CroppingContext context;
    private OptionSelectListener listener;
    private Option option;
    private PowerupType powerup;
    private StringBuilder stringBuilder;
    
    private Label normalPercentage;
    private Label bigSlicePercentage;
    /**
     * Whichever of the two labels currently shows the percentage; setActivePercentageLabel leaves
     * only this one visible.
     */
    private Label activePercentage;
    
    private View root;
    
    public OptionController(final Option option, final View root, final ImageData.CroppingContext context, final OptionSelectListener listener) {
    	assert option != null;
    	assert root != null;
    	assert listener != null;
        
        this.option = option;
        this.root = root;
        this.context = context;
        this.listener = listener;
        
        this.stringBuilder = new StringBuilder();
    }
    
    public void bind() {
    	setTitle(option.getTitle());
        setDescription(option.getDescription());
        
        final Sprite image = (Sprite)root.getViewById("image");
        
        if (image != null) {
        	// Show a Loading Indicator
	        final View spinner = new Spinner(image, "loading-spinner");
	        image.addChild(spinner);
	        
        	// The texture arrives later through the callback. There it is cropped for this
        	// controller's CroppingContext, and the spinner is taken off the image.
        	image.getViewController().getAssetContext().load(option.getURL(), TextureRegion.class, new Result<TextureRegion>() {
				@Override
				public void call(TextureRegion item) {
					image.setTexture(option.getCroppingDimensions(context).apply(item));
					
					image.removeChild(spinner, true);
				}
			});
        	
        	try {
				// A view bound again (the info pages share one) keeps only this option's tap.
				image.removeRecognizer(ClickRecognizer.class).addRecognizer(new ClickRecognizer(new ClickAdapter(this, getClass().getMethod("onOptionSelected", View.class)), image));
				
				Button info = (Button)root.getViewById("info");
				
				if (info != null) {
					info.addRecognizer(new ClickRecognizer(new ClickAdapter(this, getClass().getMethod("onInfoSelected", View.class)), info));
				}
			} catch (NoSuchMethodException e) {
				Logger.wtf(TAG, "Failed to Set OnClick Method for Button: " + e.getMessage());
			}
        }
      
        this.normalPercentage = (Label)root.getViewById("percentage");
        this.bigSlicePercentage = (Label)root.getViewById("BS-percentage");
        
        // Uses the powerup set before bind; with none set yet, the normal label is chosen.
        this.activePercentage = (powerup == PowerupType.BIG_SLICE ? bigSlicePercentage : normalPercentage);
        
        setSelected(option.isSelected());
    }
    
    public void setSelected(boolean selected) {
    	this.option.setSelected(selected);
    	showCheckmark(selected);
    }
    
    public void showCheckmark(boolean visible) {
    	Sprite check = (Sprite)root.getViewById("check");
        if (check != null) {
        	check.setVisible(visible);
        }
    }
    
    public void showPercentage(boolean visible) {
    	View background = root.getViewById("percentage_background");
        if (background != null) {
        	background.setVisible(visible);
        }
    }
    
    public void setTitle(final String title) {
        Label title_label = (Label) root.getViewById("title");
        
        if (title_label != null && title != null) {
        	title_label.setText(title); 
        }
    }
    
    public void setDescription(final String description) {
        Label description_label = (Label) root.getViewById("description");
        
        if (description_label != null && description != null) {
        	description_label.setText(description);
        }
    }
    
    /**
     * Hides the previous label and shows the new one; a null argument leaves no percentage label
     * visible.
     */
    public void setActivePercentageLabel(Label active) {
    	if (activePercentage != null) {
    		activePercentage.setVisible(false);
    	}
    	
    	activePercentage = active;
    	
    	if (activePercentage != null) {
    		activePercentage.setVisible(true);
    	}
    }

    public void setPercentage(final int percentage, final int decimalPlaces) {
    	// Skips the redraw when both values match the cache; setPowerup resets the cache to -1 to
    	// force it.
    	if (this.percentage != percentage || this.decimalPlaces != decimalPlaces) {
    		if (activePercentage != null) {
    			if (this.powerup == PowerupType.PRECISE_SLICE) {
    				UnitConverter.getPercentageString(stringBuilder, percentage, decimalPlaces);
    				
    				// Replace the second to last character with an Asterisk
    				stringBuilder.replace(stringBuilder.length() - 2, stringBuilder.length() - 1, "*");
    				
					activePercentage.setText(stringBuilder.toString());
				}
    			else {
					activePercentage.setText(UnitConverter.getPercentageString(stringBuilder, percentage, decimalPlaces));
				}
    		}
    		
	    	this.percentage = percentage;
	    	this.decimalPlaces = decimalPlaces;
    	}
    }
    
    public void setPowerup(final PowerupType powerup) {
    	// First undoes what the previous powerup changed. BIG_SLICE hands the display back to the
    	// normal label, and DOUBLE_DIP restores the checkmark to the option's own selection.
    	if (this.powerup != null) {
	    	switch (this.powerup) {
				case BIG_SLICE:
					setActivePercentageLabel(normalPercentage);
					break;
				case DOUBLE_DIP:
					showCheckmark(option.isSelected());
					break;
				default:
					break;
			}
    	}
    	
    	this.powerup = powerup;
    	    	
    	if (powerup != null) {
    		switch (powerup) {
				case BIG_SLICE:
					// Falls back to the normal label when the layout has no BS-percentage view.
					setActivePercentageLabel((bigSlicePercentage == null ? normalPercentage : bigSlicePercentage));
					break;
				case DOUBLE_DIP:
					// Shows the checkmark whatever the selection, without changing the option's
					// selected flag.
					showCheckmark(true);
					break;
				default:
					break;
			}
    	}
    	
    	// Force Percentage Update
    	final int per = percentage;
    	final int dec = decimalPlaces;
    	
    	// Setting the cache to -1 makes setPercentage see a change for any non-negative pair, so
    	// it redraws with the new label and format. For example, a 42 shown before switching to
    	// PRECISE_SLICE is rewritten with its asterisk.
    	percentage = -1;
    	decimalPlaces = -1;
    	
    	setPercentage(per, dec);
    }
    
    /**
     * Called through the ClickAdapter by name, so renaming it breaks the lookup in bind and lands
     * in the NoSuchMethodException log.
     */
    public void onOptionSelected(final View sender) {
    	if (listener != null) listener.onOptionSelected(option);
    }
    
    public void onInfoSelected(final View sender) {
    	if (listener != null) listener.onInfoSelected(option);
    }
    
    public Option getOption() {
    	return option;
    }
}
