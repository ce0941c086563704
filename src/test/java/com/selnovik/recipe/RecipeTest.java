/*
 * Starts the stub API once as a process and shares its port with every test, then before each test
 * points the JVM's HTTP proxy at it so the app's requests to any host reach the stub. Each test
 * builds a Recipe activity with Robolectric, drives it by clicking table rows and buttons, and
 * reads the outcome back through view ids. The helpers all read the recipe field, so open must run
 * before view, text, cell, page or tap. pointAtClosedPort redirects the proxy to a dead port for
 * the failure path, and sentIntent inspects the chooser that the last share or send started.
 */
package com.selnovik.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Each job of the app, through Recipe as the manifest starts it, against stubs/RecipeApi.java serving stubs/recipes.tsv. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest
{
	static Process api;
	static String apiPort;
	Recipe recipe;

	@BeforeClass
	public static void startApi() throws Exception
	{
		// Port 0 lets the system pick a free port; the relative stubs paths resolve against the
		// working directory, so tests run from the project root.
		api = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RecipeApi.java", "0", "stubs/recipes.tsv")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(api.getInputStream())).readLine();
		apiPort = line.substring(line.lastIndexOf(':') + 1);
	}

	@AfterClass
	public static void stopApi() { api.destroy(); }

	@Before
	public void pointAtApi()
	{
		// Set again before every test, which undoes a port left by pointAtClosedPort, since these
		// properties are JVM-wide.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", apiPort);
	}

	static void pointAtClosedPort() throws Exception
	{
		// The socket frees the port on close, so a request sent there afterwards finds nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) { System.setProperty("http.proxyPort", "" + socket.getLocalPort()); }
	}

	/**
	 * setup runs the activity's lifecycle, so the first fetch has already happened when this
	 * returns, as the first tests assert.
	 */
	Recipe open() { return recipe = Robolectric.buildActivity(Recipe.class).setup().get(); }
	<T extends View> T view(int id) { return recipe.findViewById(id); }
	String text(int id) { return ((TextView) view(id)).getText().toString(); }
	/**
	 * Row and column are child indices within the TableLayout and then its TableRow.
	 */
	String cell(int table, int row, int column) { return ((TextView) ((TableRow) ((TableLayout) view(table)).getChildAt(row)).getChildAt(column)).getText().toString(); }
	/**
	 * 0 is categories, 1 a category's recipes, 2 a recipe's details, per the tests below.
	 */
	int page() { return ((ViewFlipper) view(R.id.viewflipper)).getDisplayedChild(); }
	void tap(int table, int row) { ((TableLayout) view(table)).getChildAt(row).performClick(); }
	void openPancakes() { open(); tap(R.id.tableCategories, 0); tap(R.id.tableItems, 0); }
	Intent sentIntent()
	{
		// The app must start a chooser wrapping the send intent; the assertions here fail
		// otherwise.
		Intent chooser = shadowOf(recipe).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void opensWithTheCategoriesAndTheirCounts()
	{
		open();
		assertEquals(2, ((TableLayout) view(R.id.tableCategories)).getChildCount());
		assertEquals("Breakfast 2", cell(R.id.tableCategories, 0, 0) + " " + cell(R.id.tableCategories, 0, 1));
		assertEquals("Soups 1", cell(R.id.tableCategories, 1, 0) + " " + cell(R.id.tableCategories, 1, 1));
		assertEquals("Select a category...", text(R.id.test));
		assertEquals(View.INVISIBLE, view(R.id.buttonBack).getVisibility());
	}

	@Test
	public void opensWithConnectionFailedWhenNoServerAnswers() throws Exception
	{
		// Must precede open, because the activity fetches the categories during setup.
		pointAtClosedPort();
		open();
		assertEquals("Connection failed", text(R.id.test));
		assertEquals(0, ((TableLayout) view(R.id.tableCategories)).getChildCount());
	}

	@Test
	public void reusesTheLoadedCategoryListWithoutFetchingAgain() throws Exception
	{
		open();
		// With no server reachable, an unchanged table and status show that categoryList reused
		// the loaded list instead of fetching.
		pointAtClosedPort();
		recipe.categoryList();
		assertEquals(2, ((TableLayout) view(R.id.tableCategories)).getChildCount());
		assertEquals("Select a category...", text(R.id.test));
	}

	@Test
	public void opensACategoryWithItsRecipes()
	{
		open();
		tap(R.id.tableCategories, 0);
		assertEquals(2, ((TableLayout) view(R.id.tableItems)).getChildCount());
		assertEquals("Pancakes", cell(R.id.tableItems, 0, 0));
		assertEquals("Scrambled eggs", cell(R.id.tableItems, 1, 0));
		assertEquals("Breakfast", text(R.id.test));
		assertEquals(View.VISIBLE, view(R.id.buttonBack).getVisibility());
		assertEquals(1, page());
	}

	@Test
	public void opensARecipeWithItsDetails()
	{
		openPancakes();
		assertEquals("Pancakes", text(R.id.textViewTitle));
		assertEquals("Anna", text(R.id.textViewBy));
		assertEquals("1 cup flour\n1 egg\n1 cup milk", text(R.id.textViewIngredients));
		assertEquals("Whisk everything together.\nFry small rounds in a hot pan.", text(R.id.textViewDirections));
		assertEquals(2, page());
	}

	@Test
	public void reportsARecipeTheServerDoesNotKnow()
	{
		open();
		// 99 matches no recipe, so the stub returns an empty item list and the app's status must
		// start with "JSONE "; the text doubles as the failure message.
		recipe.setDetails(99);
		assertTrue(text(R.id.test), text(R.id.test).startsWith("JSONE "));
	}

	@Test
	public void backGoesOnePageBackAndResetsOnTheFirstPage()
	{
		open();
		tap(R.id.tableCategories, 1);
		tap(R.id.tableItems, 0);
		// From details, back returns to the recipe list and restores the category title.
		view(R.id.buttonBack).performClick();
		assertEquals(1, page());
		assertEquals("Soups", text(R.id.test));
		view(R.id.buttonBack).performClick();
		assertEquals(0, page());
		assertEquals("Select a category...", text(R.id.test));
		assertEquals(View.INVISIBLE, view(R.id.buttonBack).getVisibility());
	}

	@Test
	public void longPressOnTheIngredientsCopiesTheRecipe()
	{
		openPancakes();
		view(R.id.textViewIngredients).performLongClick();
		ClipboardManager clipboard = recipe.getSystemService(ClipboardManager.class);
		assertEquals("Pancakes\n1 cup flour\n1 egg\n1 cup milk\nWhisk everything together.\nFry small rounds in a hot pan.",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void shareFillsTheFormAndOffersTheRecipe()
	{
		openPancakes();
		view(R.id.buttonNavSend).performClick();
		String message = "Pancakes\n1 cup flour\n1 egg\n1 cup milk\nWhisk everything together.\nFry small rounds in a hot pan.";
		assertEquals("Pancakes", text(R.id.editTextSendSubject));
		assertEquals(message, text(R.id.editTextSendMessage));
		Intent send = sentIntent();
		assertEquals("Pancakes", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sendMailsTheFormToTheTypedAddressAndGoesBack()
	{
		openPancakes();
		((EditText) view(R.id.editTextSendTo)).setText("cook@example.org");
		((EditText) view(R.id.editTextSendSubject)).setText("For dinner");
		((EditText) view(R.id.editTextSendMessage)).setText("Try these");
		// The typed values, not the recipe, are sent; EXTRA_EMAIL holds the address as a
		// one-element array, and the flipper ends on page 1.
		view(R.id.buttonSendEmail).performClick();
		Intent send = sentIntent();
		assertEquals("cook@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("For dinner", send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertEquals("Try these", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals(1, page());
	}
}
