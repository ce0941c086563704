/*
 * Builds a three-level recipe browser. categoryList fetches the category JSON, caches the raw text
 * and fills tableCategories with one clickable row per category. Clicking a row calls itemList
 * with that row's id, which fills tableItems; clicking an item calls setDetails, which fills the
 * detail views for one recipe. Each row click moves the ViewFlipper one child forward with a slide
 * to the left, and the back button moves it one child back with the opposite slide. jObject and
 * lblStatus are shared by all three loaders, and each loader reports a failure in lblStatus and
 * returns early, while the click handler still flips the view.
 */
package com.selnovik.recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipe extends Activity 
{
	/**
	 * Holds only the most recent parsed reply, because each loader overwrites it before reading
	 * from it.
	 */
	private JSONObject jObject;
	
	/**
	 * Raw category reply; once it is non-null, categoryList parses it again instead of calling the
	 * server, so categories are fetched at most once per activity instance.
	 */
	String cacheCategoryList = null;
	HashMap<String, String> cacheCategoryItems = new HashMap<String, String>();
	
	TableLayout tableCategories;
	TableLayout tableItems;

	TextView lblStatus;
	Button buttonBack;
	
    ViewFlipper flipper;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
         
        //Objects
        tableCategories = (TableLayout) findViewById(R.id.tableCategories);
       	tableItems = (TableLayout) findViewById(R.id.tableItems);

        flipper = (ViewFlipper) findViewById(R.id.viewflipper);
        
        // With false, the flipper is sized from the displayed child rather than from the largest
        // of all its children.
        flipper.setMeasureAllChildren(false);
        
        buttonBack = (Button) findViewById(R.id.buttonBack);
		// The back handler reads lblStatus, which is first assigned in categoryList, so it depends
		// on categoryList having run in onCreate.
		buttonBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				// showPrevious wraps around from the first child to the last, so the guard keeps
				// the back button from jumping to the end.
				if (flipper.getDisplayedChild() > 0)
					flipper.showPrevious();
				
				// Checked after the move, so the status text and the hidden button are reset
				// exactly when the first child becomes visible.
				if (flipper.getDisplayedChild() == 0)
				{
					lblStatus.setText("Select a category...");
					buttonBack.setVisibility(View.INVISIBLE);
				}
			}
		});
		
       // Kept last because it assigns lblStatus and needs the tables and flipper found above.
       categoryList();		/**** Loading all categories ****/
    }
    
    /*
     *  Gets the category list from the server and generates
     *  a table out of it.
     */
    public void categoryList()
    {
        lblStatus = (TextView) findViewById(R.id.test);
        buttonBack = (Button) findViewById(R.id.buttonBack);
		// The category list is the first level, so there is nothing to go back to and the button
		// is disabled and hidden.
		buttonBack.setClickable(false);
		buttonBack.setVisibility(View.INVISIBLE);
		
		String response = cacheCategoryList;
        // The cache is filled only here, so a later call with a cached reply never touches the
        // network.
        if (cacheCategoryList == null) {
	        String URL = "http://www.recipebox.example/recipe/api.php?listCategories&src=droid";
	        response = new Fetcher().fetch(URL,"get");
	        cacheCategoryList = response;
        }
        // Surrounding whitespace is trimmed before parsing; on a parse failure the table keeps
        // whatever rows it already had.
        try { jObject = new JSONObject(response.trim()); }
        catch (JSONException e) 
        { lblStatus.setText("Connection failed"); return; }
        
        JSONArray categories = null;
        int totalItems = 0;
        try 
	        { 
        	categories = jObject.getJSONArray("categories");
        	totalItems = categories.length(); 
	        }
        catch (JSONException e)    { lblStatus.setText("JSONE " + e.toString()); return; }
        
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        
        // Cleared before rebuilding so that repeated calls do not stack duplicate rows.
        tableCategories.removeAllViews();
        cacheCategoryItems.clear();
        lblStatus.setText("Select a category...");
        
        for (int i=0;i<totalItems;i++) {
        	/*
        	 *  Getting data from JSON
        	 *  might show exception
        	 */
            try {
        		String categoryName = categories.getJSONObject(i).getString("name");
            	String categoryItemCount = categories.getJSONObject(i).getString ("count");
            	// The id arrives as a string; for example "12" becomes row id 12, which the row's
            	// click handler later passes to itemList.
            	int categoryId      = Integer.parseInt(categories.getJSONObject(i).getString("id"));
            	
            	TableRow tr = new TableRow(this);
                tr.setLayoutParams(rowParams);
                
                TextView Title = new TextView(this);	//First cell: category name
                Title.setText(categoryName);
                tr.addView(Title);
                tr.setMinimumHeight(35);
                
                TextView Count = new TextView(this);	//Second cell: item count
                Count.setText(categoryItemCount);
                tr.addView(Count);
                
                tr.setId(categoryId);					//Row id carries the category id for the click handler
                // The items are loaded before the flip, so the next child already holds the new
                // rows when it slides in.
                tr.setOnClickListener(new TableRow.OnClickListener() {
                	public void onClick(View v){
                		itemList(v.getId());
                		
                		flipper.setInAnimation(inFromRightAnimation());
						flipper.setOutAnimation(outToLeftAnimation());
						flipper.showNext();
                	}
                });
                
                try { 
                	tableCategories.addView(tr);
                }
                catch (Exception e) { lblStatus.setText("Row " + e.toString()); return; }
            }
            catch (JSONException e) { lblStatus.setText("Loop " + e.toString()); return; }
        }
        lblStatus.setText("Select a category...");
    }
    
    /*
     *  Gets the item list from the server and generates
     *  a table out of it.
     */
    public void itemList(int categoryId)
	{
    	// The item level and the levels below it can step back, so the button is enabled and shown
    	// here.
    	buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setClickable(true);
		buttonBack.setVisibility(View.VISIBLE);
		
    	lblStatus = (TextView) findViewById(R.id.test);
	
        // There is no cache for items, so every category click fetches from the server again.
        String URL = "http://www.recipebox.example/recipe/api.php?getCategory="+categoryId+"&src=droid";
        String response = new Fetcher().fetch(URL,"get");

        try { jObject = new JSONObject(response.trim()); }
        catch (JSONException e) { lblStatus.setText("jObject " + e.toString()+" "); return; }
        
        JSONArray items = null;
        int totalItems = 0;
        try
	        {
	        items = jObject.getJSONArray("items");
	    	totalItems = items.length();
	        }
        catch(JSONException e) { lblStatus.setText("JSONE " + e.toString()); return; }

        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
        // Rows from the previously opened category are removed first.
        tableItems.removeAllViews();
        for (int i=0;i<totalItems;i++)
        {
            try {
            	if (i == 1)
            	{ lblStatus.setText("You clicked !"); }
            	
            	String name = items.getJSONObject(i).getString("name");
            	String category_name = items.getJSONObject(i).getString("category_name");
            	int id       = Integer.parseInt(items.getJSONObject(i).getString("id"));
            	// The label is overwritten on each pass, so after the loop it shows the
            	// category_name of the last item processed.
            	lblStatus.setText(category_name);
            	
            	if (id == categoryId)
            	{
            		lblStatus.setText(category_name);
            	}
            	
            	TableRow tr = new TableRow(this);
                tr.setLayoutParams(rowParams);
                TextView Title = new TextView(this);
                
                Title.setText(name);
                tr.addView(Title);
                tr.setMinimumHeight(35);
                
                // The row id carries the item id, which the click handler passes to setDetails.
                tr.setId(id);
                
                tr.setOnClickListener(new TableRow.OnClickListener() {
                	public void onClick(View v){
                		setDetails(v.getId());
                		
                		flipper.setInAnimation(inFromRightAnimation());
						flipper.setOutAnimation(outToLeftAnimation());
						flipper.showNext();
                	}
                });
                
                try { tableItems.addView(tr); }
                catch (Exception e) { lblStatus.setText("Item Row " + e.toString()); return; }
            }
            catch (JSONException e) { lblStatus.setText("Item Loop " + e.toString()); return; }
        }
	}
    
    /*
     *  Gets the recipe details from the server and fills
     *  in the details view.
     */
    public void setDetails(int itemId)
	{
    	TextView lblTitle = (TextView) findViewById(R.id.textViewTitle);
    	TextView lblIngredients = (TextView) findViewById(R.id.textViewIngredients);
    	TextView lblDirections = (TextView) findViewById(R.id.textViewDirections);
    	TextView lblBy = (TextView) findViewById(R.id.textViewBy);
    	
    	String response = "";
		if (response.equals("")) {
	        String URL = "http://www.recipebox.example/recipe/api.php?getRecipe="+itemId+"&src=droid";
	        response = new Fetcher().fetch(URL,"get");
		}
        try { jObject = new JSONObject(response.trim()); }
        catch (JSONException e) { lblStatus.setText("jObject " + e.toString()+" "); return; }
        
        JSONArray recipe = null;
        // The recipe is expected as an array under "item"; only its first element is read below.
        try { recipe = jObject.getJSONArray("item"); }        
        catch (JSONException e) 
        { lblStatus.setText("JSONE " + e.toString() + jObject.toString()); return; }
        
        String name, ingredients, directions, submittedBy;
        try {
        	// An empty array makes this throw JSONException, which the catch reports in lblStatus
        	// before any view is changed.
        	JSONObject item = recipe.getJSONObject(0);
        	
        	name = item.getString("name");
        	ingredients = item.getString("ingredients");
        	directions = item.getString("directions");
        	submittedBy = item.getString("submittedBy");
        }
        catch (JSONException e) 
        { e.printStackTrace();
        lblStatus.setText("JSONE " + e.toString()); return; }
        
        // All four fields are read before any view is set, so a missing key leaves the previous
        // recipe fully displayed rather than half replaced.
        lblTitle.setText(name);
        lblIngredients.setText(ingredients);
        lblDirections.setText(directions);
        lblBy.setText(submittedBy);

        // The three fields are joined with line breaks; for example, "Soup", "water" and "boil"
        // become "Soup\nwater\nboil". The long-press handler and both send buttons capture this
        // final value.
        final String clipboardContent = name + "\n" + ingredients + "\n" + directions;
        final String subject = name;

        // Returning true consumes the long press so no other long-click handling runs after the
        // copy.
        lblIngredients.setOnLongClickListener(new TextView.OnLongClickListener() {
            public boolean onLongClick(View v) {
            	ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            	clipboard.setText(clipboardContent);
            	return true;
            }
        });
        
        // Listeners are set again on every setDetails call, replacing the earlier ones, so each
        // button always uses the recipe shown most recently.
        Button btnNavForm = (Button) findViewById(R.id.buttonNavSend);
		btnNavForm.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// Fills the send form with the recipe and then also opens a mail chooser right
				// away, using the same subject and text.
				EditText editTextSubject = (EditText) findViewById(R.id.editTextSendSubject);
				editTextSubject.setText(subject);
				EditText editTextMessage = (EditText) findViewById(R.id.editTextSendMessage);
				editTextMessage.setText(clipboardContent);

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	emailIntent.setType("plain/text");
	        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); 
	        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, clipboardContent);
	        	startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});

        Button btnSend = (Button) findViewById(R.id.buttonSendEmail);
		btnSend.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// Values are read from the editable fields at click time, so any changes the user
				// made to the form are what get sent.
				EditText editTextTo = (EditText) findViewById(R.id.editTextSendTo);
				EditText editTextSubject = (EditText) findViewById(R.id.editTextSendSubject);
				EditText editTextMessage = (EditText) findViewById(R.id.editTextSendMessage);
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				
				// EXTRA_EMAIL takes an array of addresses; the single To field becomes a
				// one-element array.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {editTextTo.getText().toString()});  
	        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, editTextSubject.getText()); 
	        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, editTextMessage.getText());
	        	startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	        	
	        	// After the chooser is started, the flipper steps back one child with the backward
	        	// slide.
	        	flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.showPrevious();
			}
		});
	}

	//Animation Sets
    
	private Animation inFromRightAnimation() {

		// Starts one full parent width to the right (x +1.0) and ends in place (x 0.0), with no
		// vertical movement.
		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		// The slide lasts 400 ms and speeds up as it goes; all four slides use the same timing.
		inFromRight.setDuration(400);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;

		}
		private Animation outToLeftAnimation() {

		// Moves from its place (x 0.0) to one parent width to the left (x -1.0), pairing with
		// inFromRight for forward navigation.
		Animation outtoLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoLeft.setDuration(400);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
		}
		private Animation inFromLeftAnimation() {

		// Mirror of inFromRight: it enters from one parent width to the left, for backward
		// navigation.
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromLeft.setDuration(400);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;

		}
		private Animation outToRightAnimation() {

		// Mirror of outToLeft: it leaves toward the right, paired with inFromLeft when going back.
		Animation outtoRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoRight.setDuration(400);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

}
