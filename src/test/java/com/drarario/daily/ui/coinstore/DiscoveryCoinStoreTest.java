/*
 * Tests the coin store on the Me tab (tab 2) while logged in; setUp opens 金币商城 before each test.
 * The tests exchange an item and check the balance, the exchanged count and the server's
 * transaction list, and open the exchange record. They also check two refusals: a sold-out item is
 * refused before any confirmation, and an item dearer than the balance is refused after
 * confirming, with nothing recorded.
 */
package com.drarario.daily.ui.coinstore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarario.daily.ui.DiscoveryScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import backend.BackendServer;

/** The coin store from the Me tab: exchanging an item, the exchange record, refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DiscoveryCoinStoreTest {
	private final DiscoveryScreen screen = new DiscoveryScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(2, true).tap("金币商城");
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void exchangingAnItemSpendsCoinsAndIsRecordedOnTheServer() throws Exception {
		assertTrue(screen.top() instanceof CoinStoreFragment);
		// The balance starts at 80 and the item costs 50, so after the exchange the balance must
		// read 80 − 50 = 30.
		assertTrue(screen.texts().toString(), screen.texts().containsAll(Arrays.asList("80", "Sticker pack", "50金币")));

		screen.tapNear("Sticker pack", "兑换");
		assertTrue(screen.dialogTexts().toString(), screen.dialogTexts().contains("确定花费50金币兑换「Sticker pack」吗？"));
		screen.tapInDialog("确定");

		assertTrue(screen.dialogTexts().toString(), screen.dialogTexts().contains("Exchanged: Sticker pack"));
		assertTrue(screen.texts().toString(), screen.texts().containsAll(Arrays.asList("30", "已兑换4件")));
		// demo-session-1 is user 1's session token, so this lists that user's transactions on the
		// server.
		assertTrue(DiscoveryScreen.api("shop_transaction?s=demo-session-1").contains("Sticker pack"));
	}

	@Test
	public void theRecordPageListsTheExchanges() throws Exception {
		screen.tapNear("Sticker pack", "兑换").tapInDialog("确定").tap("兑换记录");

		assertTrue(screen.top() instanceof CoinExchangeRecordFragment);
		assertTrue(screen.texts().toString(), screen.texts().contains("Sticker pack"));
	}

	@Test
	public void soldOutAndTooDearItemsAreRefused() throws Exception {
		// For the sold-out mug, the confirmation question must never appear; the sold-out message
		// shows instead.
		screen.tapNear("Sold-out mug", "兑换");
		assertFalse(screen.dialogTexts().toString(), screen.dialogTexts().contains("确定花费100金币兑换「Sold-out mug」吗？"));
		assertTrue(screen.dialogTexts().toString(), screen.dialogTexts().contains("Sold out: back in stock soon"));

		// The phone case gets past confirmation, but 确定 brings the not-enough-coins refusal, and
		// no transaction for it may reach the server.
		screen.tapNear("Phone case", "兑换").tapInDialog("确定");

		assertTrue(screen.dialogTexts().toString(), screen.dialogTexts().contains("Not enough coins"));
		assertFalse(DiscoveryScreen.api("shop_transaction?s=demo-session-1").contains("Phone case"));
	}
}
