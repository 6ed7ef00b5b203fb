package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.UnitConverter;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.ViewUtilities;
import ie.ralvolin.game.graphics.view.Window;
import ie.ralvolin.game.graphics.view.modifier.DimensionBoundaryModifier;
import ie.ralvolin.game.graphics.view.modifier.FloatModifier;
import ie.ralvolin.game.graphics.view.modifier.HorizontalMatchModifier;
import ie.ralvolin.game.graphics.view.modifier.HorizontalWrapModifier;
import ie.ralvolin.game.graphics.view.modifier.VerticalMatchModifier;
import ie.ralvolin.game.graphics.view.modifier.VerticalWrapModifier;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This Class is used to construct a Layout Model from the LayoutElement Root Node representing an XML file.
 */
public class LayoutConstructor {
    //Statics
    public static final String TAG = "LayoutConstructor";
    
    //Attributes for View Controllers
    private static final String ID_KEY = "id";
    private static final String BIND_KEY = "bind";
    private static final String START_KEY = "start";
    private static final String CLICK_SOUND_KEY = "clickSound";
    
    //Margin Attribute Keys
    private static final String MARGIN_KEY = "margin";
    private static final String MARGIN_LEFT_KEY = "marginLeft";
    private static final String MARGIN_RIGHT_KEY = "marginRight";
    private static final String MARGIN_TOP_KEY = "marginTop";
    private static final String MARGIN_BOTTOM_KEY = "marginBottom";
    
    //Width and Height Boundary Attribute Keys
    private static final String MIN_WIDTH_KEY = "minWidth";
    private static final String MAX_WIDTH_KEY = "maxWidth";
    private static final String MIN_HEIGHT_KEY = "minHeight";
    private static final String MAX_HEIGHT_KEY = "maxHeight";
    
    //Padding Attribute Keys
    private static final String PADDING_KEY = "padding";
    private static final String PADDING_LEFT_KEY = "paddingLeft";
    private static final String PADDING_RIGHT_KEY = "paddingRight";
    private static final String PADDING_TOP_KEY = "paddingTop";
    private static final String PADDING_BOTTOM_KEY = "paddingBottom";
    
    //Position Attribute Keys
    private static final String POSITION_KEY = "position";
    private static final String POSITION_RELATIVE = "relative";
    private static final String POSITION_ABSOLUTE = "absolute";
    
    //View Attributes
    private static final String X_KEY = "x";
    private static final String Y_KEY = "y";
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    private static final String ON_CLICK_KEY = "onClick";
    
    //Linear Layout Attributes
    private static final String FLOAT_KEY = "float";
    
    //Generic Attribute Values
    private static final String MATCH_PARENT = "matchParent";
    private static final String WRAP_CONTENT = "wrapContent";
    
    //Regular Expressions
    private static final String ONCLICK_FIELD_REGEX = "([a-zA-Z0-9_]+)\\.([a-zA-Z0-9_]+)";
    /**
     * A bind value such as "buttons[]" adds into the List field "buttons". Only letters may
     * precede "[]", so "row_1[]" does not match and is looked up as a plain field name.
     */
    private static final String BIND_LIST_REGEX = "([a-zA-Z]{0,})\\[\\]";
    private ViewController controller = null;
    
    
    private Pattern bindList = null;
    private Pattern fieldClick = null;
    /**
     * This holds the list fields already cleared during the current construction. Each list is
     * emptied once and then only appended to.
     */
    private Set<String> bindTargets = new HashSet<String>();
    
    public LayoutConstructor(ViewController controller) {
        this.controller = controller;
        bindList = Pattern.compile(BIND_LIST_REGEX);
        fieldClick = Pattern.compile(ONCLICK_FIELD_REGEX);
    }
    
    /**
     * This Function is used to construct the layout object model for a layout
     * object tree parsed from xml.
     * 
     * @param root
     *            Root of the parsed Layout Elements from a Layout XML File.
     * @return Layout Object Model constructed from the Given Objects.
     */
    public Layout construct(LayoutElement root) {
        bindTargets.clear();
        return construct(this.controller, this.controller, root);
    }
    
	/**
     * This Function is used to construct the layout object model for a layout
     * object tree parsed from xml.
     * 
     * @param controller Object to receive the Layout.
     * @param root
     *            Root of the parsed Layout Elements from a Layout XML File.
     * @return Layout Object Model constructed from the Given Objects.
     */
    public Layout construct(ViewController controller, Object bindTarget, LayoutElement root) {
    	// Tracking is reset only when binding onto the controller. Constructions against another
    	// target keep the set, and their lists are never cleared, only appended to.
    	if(bindTarget == controller) {
    		bindTargets.clear();
    	}
    		
    	return inflate(new Layout(), controller, bindTarget, null, null, root);
    }
    
    /**
     * The checks run in a fixed order: "Template", then "TemplateList", then animation class
     * names, and views last. An element name that matches an Animation class is therefore never
     * built as a View.
     */
    protected Layout inflate(Layout layout, ViewController controller, Object bindTarget, View parent, Animation last, LayoutElement element) {
        //Ensure For Safety that the Element we are inflating is Not Null. It would Result in an Instantly Ended Layout.
        if(element != null) {
            //Check if the Element if a Template Element, if it is, add it to the Layout.
            if(element.getName().equals("Template")) {
                if(layout != null) {
                    // A template is not inflated here. Its children are stored for later use, and
                    // it is bound to the field named after it.
                    SimpleTemplate template = constructTemplate(element);
                    
                    //Bind the Template to the Field Named after it.
                    bindField(bindTarget, template, template.getName());
                    layout.addTemplate(template.getName(), template);
                }
            } else if(element.getName().equals("TemplateList")) {
            	//Add Each of the Children of this Template.
            	for(int i = 0, size = (element.hasChildren())?element.getChildren().size():0; i < size; i++) {
                    // Children of a TemplateList are inflated under the same parent, with no
                    // preceding animation.
                    inflate(layout, controller, bindTarget, parent, null, element.getChildren().get(i));
            	}
			} else if(AnimationInjector.contains(element.getName())) {
                // Animations need a parent view. A top-level animation is logged and skipped
                // together with its children.
                if(parent == null) {
                    Logger.error(TAG, "Cannot instantiate an Animation without a parent View");
                } else {	                
	                //Obtain the Animation.
	                Animation animation = constructAnimation(bindTarget, parent, last, element);
	                
	                //Inflate the children of the Animation Element.
	                for(int i = 0, size = (element.hasChildren())?element.getChildren().size():0; i < size; i++) {
	                    //Inflate the Children.
	                    inflate(layout, controller, bindTarget, parent, animation, element.getChildren().get(i));
	                }
                }
            } else {
                long startTime = System.nanoTime();
                
                //Construct the Current Node as a View.
                View inflated = constructView(controller, bindTarget, parent, element);
                Logger.verbose(TAG, "Constructed View " + element.getName() + " in " + ((System.nanoTime() - startTime) / 1000000.0f) + "ms.");
                
                //If No Parent is Provided the Current Node Must be the Scene Root.
                if(parent == null) {
                    // Every view inflated without a parent becomes the scene root. If a
                    // TemplateList holds several top-level views, the last one wins.
                    layout.setSceneRoot(inflated);
                }
                
                //Inflate the children of the View Elements.
                for(int i = 0, size = (element.hasChildren())?element.getChildren().size():0; i < size; i++) {
                    //Inflate the Children.
                    inflate(layout, controller, bindTarget, inflated, null, element.getChildren().get(i));
                }
            }
        }
        
        //Return the Layout.
        return layout;
    }
	
    /**
     * A percentage value scales parentValue and ignores the offset. Any other numeric value adds
     * the offset. For example, an offset of 128 with "10" gives 138. wrapContent and matchParent
     * both give 0.
     */
    public static float convertUnit(float parentValue, String value, float offset) {
        //Convert the value into a Floating Point Value.
        float result = 0.0F;
        
        //If the Value is a Percentage then Its an Easy Calculation.
        if(UnitConverter.isPercentage(value)) {
            //Parse the value into a float representing a percentage.
            result = parentValue * (UnitConverter.percentageToFloat(value) / 100.0f);
        } else if(!value.equalsIgnoreCase(WRAP_CONTENT) && !value.equalsIgnoreCase(MATCH_PARENT)) {
            //It Must be any other value, we are expecting a Floating Point Value.
            result = offset + UnitConverter.parseFloat(value);
        }
        
        //Extract the UnitValue and Return It.
        return result;
    }
    
    public SimpleTemplate constructTemplate(LayoutElement element) {
        SimpleTemplate template = new SimpleTemplate(this, element.getAttributes());
        template.setChildren(element.getChildren());
        return template;
    }
    
    public static Frame constructFrame(ViewController controller, View parent, LayoutAttributes attributes) {
        //Declare the Values we will need for the Construction
        float x, y, width, height;
        
        //Check if we are positioned relative to the Parent. If we are, then use its inner size for the framing Element.
        if(parent != null && 
           attributes.getValue(POSITION_KEY, POSITION_ABSOLUTE).equalsIgnoreCase(POSITION_RELATIVE)) {
            // Relative framing measures against the parent's inner size. Any missing coordinate or
            // size defaults to "0".
            x = convertUnit(parent.getInnerWidth(), attributes.getValue(X_KEY, "0"), 0.0f);
            y = convertUnit(parent.getInnerHeight(), attributes.getValue(Y_KEY, "0"), 0.0f);
            width = convertUnit(parent.getInnerWidth(), attributes.getValue(WIDTH_KEY, "0"), 0.0f);
            height = convertUnit(parent.getInnerHeight(), attributes.getValue(HEIGHT_KEY, "0"), 0.0f);
        } else {
            //Get the Window Information for Offsetting.
            Window window = controller.getWindow();  
        
            //We arent using relative positioning, we center using the Playable Area.
            x = convertUnit(window.getWidth(), attributes.getValue(X_KEY, "0"), (window.getWidth() - window.getPlayableAreaWidth()) / 2.0f);
            // Absolute coordinates are shifted so that the playable area is centred. For example,
            // a window width of 1280 with a playable width of 1024 gives an x offset of 128.
            // Percentages are still taken of the full window.
            y = convertUnit(window.getHeight(), attributes.getValue(Y_KEY, "0"), (window.getHeight() - window.getPlayableAreaHeight()) / 2.0f);
            // Sizes get no centring offset.
            width = convertUnit(window.getWidth(), attributes.getValue(WIDTH_KEY, "0"), 0.0f);
            height = convertUnit(window.getHeight(), attributes.getValue(HEIGHT_KEY, "0"), 0.0f);
        }

        Frame viewFrame = new Frame(x, y, width, height);
        
        /*
         * Set the Margins for the View
         */
        float margin = attributes.getValue(MARGIN_KEY, 0.0f);
        // A per-side margin overrides the "margin" shorthand, in the order left, right, top,
        // bottom. For example, margin=4 with marginLeft=10 gives 10, 4, 4, 4.
        viewFrame.setMargin(attributes.getValue(MARGIN_LEFT_KEY, margin),
                            attributes.getValue(MARGIN_RIGHT_KEY, margin),
                            attributes.getValue(MARGIN_TOP_KEY, margin),
                            attributes.getValue(MARGIN_BOTTOM_KEY, margin));
        
        /*
         * Initialize the Padding of the View.
         */
        float padding = attributes.getValue(PADDING_KEY, 0.0f);
        // Padding follows the same shorthand rule as margin.
        viewFrame.setPadding(attributes.getValue(PADDING_LEFT_KEY, padding),
                             attributes.getValue(PADDING_RIGHT_KEY, padding),
                             attributes.getValue(PADDING_TOP_KEY, padding),
                             attributes.getValue(PADDING_BOTTOM_KEY, padding));
        
        //If the View Frame is Absolute, Calculate its Position within the Parent.
        if(parent != null && attributes.getValue(POSITION_KEY, POSITION_ABSOLUTE).equalsIgnoreCase(POSITION_ABSOLUTE)) {
            // Absolute is the default position. Only with a parent is the frame repositioned
            // inside it. Without a parent it stays in window coordinates.
            ViewUtilities.CalculatePositionInView(parent, viewFrame);
        }
        
        //Return the View Frame
        return viewFrame;
    }
    
    /**
     * This function is used to obtain a Field which is accessible through inheritance.
     * 
     * @param controller Class to Search for Field.
     * @param name Name of Field to Search for.
     * @return Field Wih The Given Name in the Class or its Parents.
     * @throws NoSuchFieldException Thrown When The Field Hierarchy is Visited and No Field is Found.
     */
    private Field getField(Class<?> controller, String name) throws NoSuchFieldException {
        // The search walks up the superclasses, so private fields of a base class can be bound. If
        // no class declares the name, the exception raised for the topmost class is rethrown.
        Field field;
        
        //Attempt to retrieve the Field from the Current Class.
        try {
            field = controller.getDeclaredField(name);
        } catch(NoSuchFieldException e) {
            Class<?> superClass = controller.getSuperclass();
            
            //If there is no super class then the Field Doesnt Exist.
            if(superClass == null) {
                throw e;
            }
            
            //Search the Super Class for the Field.
            field = getField(superClass, name);
        }
        
        //Return the Field.
        return field;
    }
    
    private <T> void bindField(Object target, T value, String fieldName) {
        //Attempt to Bind the View Instance to the Field Specified by the Bind Key.
        Matcher m = bindList.matcher(fieldName);
        
        try {
        	// A list field must be declared as a List with a concrete element type. A raw List
        	// makes the ParameterizedType cast throw ClassCastException, which is not caught here.
        	if(m.matches()) {
        		//When Bound as a List, Strip the List Suffix from the Field Name.
        		fieldName = m.group(1);
        		
        		//Retrieve the Field.
                Field field = getField(target.getClass(), fieldName);
                field.setAccessible(true);

                //If Field is a list of Views, And the Type of the List matches the Current Value
                if(List.class.isAssignableFrom(field.getType()) && 
                		((Class<?>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0]).isInstance(value)) {
                    //Cast the Field to a List
                	@SuppressWarnings("unchecked")
                	List<T> list = (List<T>)field.get(target);
                	
                	//Check if the List exists, if it does not create it.
                	if(list == null) {
                		// If the list field is null, it is given a new ArrayList.
                		list = new ArrayList<T>();
                		field.set(target, list);
                	}
                	
                	//Reset the List.
                	if(target == controller && !bindTargets.contains(fieldName)) {
                		list.clear();
                		bindTargets.add(fieldName);
                	}
                	
                	//Add the Current Instance to the List for Binding.
                    list.add(value);
                } else {
                	// This branch also runs when the list's element type does not accept the
                	// value.
                	Logger.error(TAG, "Attempt to bind to bad list field");
                }
        	} else {
        		//Retrieve the Field.
                Field field = getField(target.getClass(), fieldName);
                field.setAccessible(true);

                //Set the Value of the Field.
                field.set(target, value);
        	}
		} catch (IllegalArgumentException e) {
			// Binding failures are logged, never thrown, and the field keeps its previous value.
			Logger.warning(TAG, "Unable to bind to field '" + fieldName + "': " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Logger.warning(TAG, "The field '" + fieldName + "' does not exist: " + e.getMessage());
		} catch (IllegalAccessException e) {
			Logger.error(TAG, "Unable to Access Field: " + e.getMessage());
		}
    }
    
    /**
     * The method is looked up with getMethod, so it must be public, though it may be inherited. A
     * method taking a View is preferred, and a no-argument method is the fallback. The fallback
     * recognizer gets no click sound.
     */
    private void bindOnClick(Object controller, View view, String onClick, String sound) {
        //Declare a Variable for Storing the Field Name Use for Error Logging.
        String fieldName = "";
        
        //Isolate the Function Name of the XML Method.
        Matcher m = fieldClick.matcher(onClick);
        
        //Attempt to Bind the Listener Based on the XML Descriptor OnClick Attribute.
	    try {
	             //Extract the Variables from the Regex.
               Object parent = controller;
              
               //If the OnClick Attribute was a Member Function Call Extract if and Bind it. 
               if(m.matches()) {
                       //Search for the Field Referenced.
                       onClick = m.group(2);
                      
                       //Obtain the Field Referenced by the Attribute.
                       fieldName = m.group(1);
                       Field field = getField(controller.getClass(), fieldName);
                      
                       //Obtain the Parent Class the Field is Contained Within.
                       field.setAccessible(true);
                       // If the named field holds null, the method lookup throws
                       // NullPointerException. That exception is not caught here.
                       parent = field.get(controller);
               }
              
               //Attempt to Retrieve the Method for the Function with a passed reference to the object calling it.
               try {
                       //Store the Method Call
                       Method method = parent.getClass().getMethod(onClick, View.class);
                      
                       //Construct a new Listener Using the Above Method.
                       ClickRecognizer recognizer = new ClickRecognizer(new ClickAdapter(parent, method), view, null);
                       
                       //Handle Setting the Sound of the Click Recognizer.
                       if(sound != null && sound.length() > 0) {
                    	   // constructView passes "Button" when clickSound is absent or empty, so
                    	   // this branch normally runs. The recognizer is given the sound's name
                    	   // only if the load returns an asset.
                    	   Sound clickSound = this.controller.getAssetContext().load(sound, Sound.class);
                    	   
                    	   if(clickSound != null) {
                    		   recognizer.setSound(sound);
                    	   }
                       }
                       
                       //Register the Recognizer to the Button
                       view.addRecognizer(recognizer);
               } catch(NoSuchMethodException e) {
                       //Store the Method Call
                       Method method = parent.getClass().getMethod(onClick);
                      
                       //Construct a new Listener Using the Above Method.
                       view.addRecognizer(new ClickRecognizer(new ClickAdapter(parent, method), view));
               }
        } catch (NoSuchMethodException e) {
               // This is reached only when neither the View form nor the no-argument form of the
               // method exists.
               Logger.warning(TAG, "The OnClick Method " + onClick + " Does Not Exist for View Controller " + controller.getClass().getSimpleName());
        } catch (NoSuchFieldException e) {
       	   Logger.warning(TAG, "The field '" + fieldName + "' does not exist: " + e.getMessage());
		} catch (IllegalArgumentException | IllegalAccessException e) {
			Logger.error(TAG, "Exception During OnClick Binding: " + e.getMessage());
		}
    }
    
    /**
     * This returns null when the element is rejected or construction fails. Every failure is
     * logged, not thrown.
     */
    protected Animation constructAnimation(Object bindTarget, View parent, Animation last, LayoutElement element) {
        //Declare the Animation Variables we will store.
        Animation animation = null;
        
        try {
        //Declare Layout Attributes when we are determining the Animations Layout params.
            LayoutAttributes attributes = element.getAttributes();
            String id = attributes.getValue(ID_KEY);
            String bind = attributes.getValue(BIND_KEY);
            boolean start = attributes.getValue(START_KEY, false);
            
            // With no id, no bind, no preceding animation and no start flag, nothing would hold or
            // run this animation, so it is rejected.
            if(id == null && bind == null && last == null && !start) {
                Logger.wtf(TAG, "Animation Must Specify an ID or bind to be Used");
            } else {
                //Obtain the Animation Class.
                Class<? extends Animation> animationClass = AnimationInjector.getAnimationClass(element.getName());
                // The parent view is passed both as the component manager and as the view.
                Constructor<? extends Animation> constructor = animationClass.getConstructor(IComponentManager.class, View.class, LayoutAttributes.class);
                
                //Create an Instance of the Animation Class.
                animation = constructor.newInstance(parent, parent, attributes);
                
                //Check if we are Appending to the Last Animation.
                if(last != null) {
                    // A chained animation is not registered on the view, even if it has an id.
                    // Only an animation that starts a chain is added under its id.
                    last.chain(animation);
                } else if(id != null) {
                    //Add the Animation into the View.
                    parent.addAnimation(id, animation);
                }
                
                //Check if we Have Specified a Field to Bind the Animation to.
                if(bind != null && bind.length() > 0) {
                    bindField(bindTarget, animation, bind);
                }
                
                //Start the Animation if Requested.
                if(start) {
                    // The animation starts only after it has been chained and bound.
                    animation.start();
                }
            }
        } catch (ClassNotFoundException e) {
            Logger.wtf(TAG, e);
        } catch (NoSuchMethodException e) {
            Logger.wtf(TAG, e);
        } catch (InstantiationException e) {
            Logger.wtf(TAG, e);
        } catch (IllegalAccessException e) {
            Logger.wtf(TAG, e);
        } catch (IllegalArgumentException e) {
            Logger.wtf(TAG, e);
        } catch (InvocationTargetException e) {
            Logger.wtf(TAG, e);
        }
        
        //Return the Object.
        return animation;
    }
    
    /**
     * The view class needs a public constructor taking (ViewController, View, Frame,
     * LayoutAttributes). Any failure in building, loading, modifiers or binding is rethrown as a
     * RuntimeException naming the element, which ends the whole construction.
     */
    protected View constructView(ViewController controller, Object bindTarget, View parent, LayoutElement element) {
    	//Declare the Attribute Tool for Extracting Info From The Tag.
        try {
                LayoutAttributes attributes = element.getAttributes();
                
                //Obtain the Views Class.
                Class<? extends View> viewClass = ViewInjector.getViewClass(element.getName());
                Constructor<? extends View> constructor = viewClass.getConstructor(ViewController.class, View.class, Frame.class, LayoutAttributes.class);
                
                /*
                 * Create an Instance of the View Class.
                 */
                View view = constructor.newInstance(controller, parent, constructFrame(controller, parent, attributes), attributes);
                
                //Load the Content for the View.
                view.loadContent();
                
                /*
                 * Apply any Size Modifiers to the View.
                 */
                applyModifiers(view, attributes);

                /*
                 * Register any OnClick Listeners for the View.
                 */
                if(attributes.contains(ON_CLICK_KEY)) {
                    bindOnClick(controller, view, attributes.getValue(ON_CLICK_KEY), attributes.getValue(CLICK_SOUND_KEY, "Button"));
                    // The interactive flag is read only when onClick is present, and it defaults
                    // to true.
                    view.setInteractive(attributes.getValue("interactive", true));
                }
                
                /*
                 * Attempt to Bind the View Instance to the Field Specified by the Bind Key.
                 */
                if(attributes.contains(BIND_KEY) && attributes.getValue(BIND_KEY).length() > 0) {
                    bindField(bindTarget, view, attributes.getValue(BIND_KEY));
                }

                /*
                 * Check for the LinearLayout Modifier Flags.
                 */
                if(attributes.contains(FLOAT_KEY) && attributes.getValue(FLOAT_KEY).length() > 0) {
                    // The float value is translated into a gravity mask, with NONE used for both
                    // defaults.
                    view.addModifier(new FloatModifier(LinearLayout.Gravity.translate(attributes.getValue(FLOAT_KEY), LinearLayout.Gravity.NONE.Mask, LinearLayout.Gravity.NONE.Mask)));
                }

                //Return the View.
                return view;
        } catch (Exception e) {
                throw new RuntimeException("Unable to Load View Class for Element Name: " + element.getName(), e);
        }
    }
    
    /**
     * Values are compared case-insensitively. A missing width or height defaults to "0" and adds
     * no size modifier.
     */
    protected void applyModifiers(View view, LayoutAttributes attributes) {
        /*
         * Size Modifiers
         */
        if(attributes.getValue(WIDTH_KEY, "0").equalsIgnoreCase(WRAP_CONTENT)) {
            //Insert the Wrapping Modifier.
            view.addModifier(new HorizontalWrapModifier());
        }
        
        //If The Height of the View is Set To Wrap its Content
        if(attributes.getValue(HEIGHT_KEY, "0").equalsIgnoreCase(WRAP_CONTENT)) {
            //Insert the Wrapping Modifier.
            view.addModifier(new VerticalWrapModifier());
        }
        
        //If The Width of the View is Set To Match its Parent
        if(attributes.getValue(WIDTH_KEY, "0").equalsIgnoreCase(MATCH_PARENT)) {
            //Insert the Matching Modifier.
            view.addModifier(new HorizontalMatchModifier());
        }
        
        //If The Height of the View is Set To Match its Parent
        if(attributes.getValue(HEIGHT_KEY, "0").equalsIgnoreCase(MATCH_PARENT)) {
            //Insert the Matching Modifier.
            view.addModifier(new VerticalMatchModifier());
        }
        
        //Check if any of the DimensionBoundaryModifier Keys Exist, if any do, Then Make the Modifier.
        if(attributes.containsAny(MIN_WIDTH_KEY, MIN_HEIGHT_KEY, MAX_WIDTH_KEY, MAX_HEIGHT_KEY)) {
            //Declare the Dimensional Values for the Modifier, These Will Need to be Processed.
            float minWidth, minHeight, maxWidth, maxHeight;
            
            //If our View has a Parent, Then Use Its Relative Size Values.
            View parent = view.getParent();
            
            // An absent bound is passed to convertUnit as the text "-1.0".
            if(parent != null) {
                minWidth = convertUnit(parent.getInnerWidth(), attributes.getValue(MIN_WIDTH_KEY, String.valueOf(-1.0f)), 0.0f);
                minHeight = convertUnit(parent.getInnerHeight(), attributes.getValue(MIN_HEIGHT_KEY, String.valueOf(-1.0f)), 0.0f);
                maxWidth = convertUnit(parent.getInnerWidth(), attributes.getValue(MAX_WIDTH_KEY, String.valueOf(-1.0f)), 0.0f);
                maxHeight = convertUnit(parent.getInnerHeight(), attributes.getValue(MAX_HEIGHT_KEY, String.valueOf(-1.0f)), 0.0f);
            } else {
                // Without a parent, this falls back to the window of the controller given to this
                // constructor, not the one passed to constructView.
                Window window = controller.getWindow();
                
                minWidth = convertUnit(window.getWidth(), attributes.getValue(MIN_WIDTH_KEY, String.valueOf(-1.0f)), 0.0f);
                minHeight = convertUnit(window.getHeight(), attributes.getValue(MIN_HEIGHT_KEY, String.valueOf(-1.0f)), 0.0f);
                maxWidth = convertUnit(window.getWidth(), attributes.getValue(MAX_WIDTH_KEY, String.valueOf(-1.0f)), 0.0f);
                maxHeight = convertUnit(window.getHeight(), attributes.getValue(MAX_HEIGHT_KEY, String.valueOf(-1.0f)), 0.0f);
            }
            
            //Construct the Size Modifier.
            DimensionBoundaryModifier modifier = new DimensionBoundaryModifier(minWidth, minHeight, maxWidth, maxHeight);
            
            //Apply the Modifier.
            view.addModifier(modifier);
        }
    }
}
