/*
 * Tests the rules without any activity. Utils.isFinish is checked in all four line directions, and
 * BoardView's turn order, touch gate, finish lock and undo on a bare 10×10 view.
 * FiveinarowAI.getBestToMove is checked on set positions at several levels, and
 * Security.verifyPurchase with a freshly generated RSA key pair. FiveinarowAI is configured
 * through its static config, so a later call inherits the level last set.
 */
package com.games.fiveinarow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.games.fiveinarow.Subscription.Security;
import com.games.fiveinarow.models.CheckStatus;
import com.games.fiveinarow.models.Point;
import com.games.fiveinarow.utils.FiveinarowAI;
import com.games.fiveinarow.utils.Utils;
import com.games.fiveinarow.views.BoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

/**
 * The rules that the game rests on: five in a row, the board's turns and undo, the computer's answer
 * to an open four, and the purchase signature check.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fiveInEachDirectionFinishesAndFourDoesNot() {
        // The pairs are (row step, col step) for row, column, main diagonal and anti-diagonal, and
        // each line starts at (7, 5).
        int[][] directions = {{0, 1}, {1, 0}, {1, 1}, {-1, 1}};
        for (int[] d : directions) {
            int[][] board = new int[15][15];
            for (int k = 0; k < 4; k++) {
                board[7 + d[0] * k][5 + d[1] * k] = 2;
            }
            // Four stones in a line are not a finish.
            assertFalse(Utils.isFinish(board, 7, 5).isFinish());
            board[7 + d[0] * 4][5 + d[1] * 4] = 2;
            // The check starts from the middle stone, so the run must be found both ways; for {1,
            // 1} the stones run from (7,5) to (11,9) and the check starts at (9,7).
            CheckStatus status = Utils.isFinish(board, 7 + d[0] * 2, 5 + d[1] * 2);
            assertTrue(status.isFinish());
            // The ends are four cells apart along the line, so first and last bound exactly the
            // five stones.
            assertEquals(4, Math.max(Math.abs(status.getFirst().getX() - status.getLast().getX()),
                    Math.abs(status.getFirst().getY() - status.getLast().getY())));
            // Giving the middle cell to player 1 splits the run into two pairs, so no five
            // remains.
            board[7 + d[0] * 2][5 + d[1] * 2] = 1;
            assertFalse(Utils.isFinish(board, 7, 5).isFinish());
        }
    }

    @Test
    public void boardTakesTurnsStopsAtAFiveAndUndoesIt() {
        // The view has no activity, so layout gives it 100 px for 10 cells, which makes each cell
        // 10 px for the tap helper.
        BoardView board = new BoardView(RuntimeEnvironment.getApplication(), null);
        board.setBoardSize(10);
        board.resetDataBoard();
        board.layout(0, 0, 100, 100);
        assertFalse(board.undo());

        GameActivityTest.tap(board, 0, 0);
        // A second tap on an occupied cell is ignored, so the count stays 1.
        GameActivityTest.tap(board, 0, 0);
        assertEquals(1, board.getNumberOfStep());
        board.setTouchInput(false);
        // With touch input off, the tap places nothing.
        GameActivityTest.tap(board, 1, 1);
        assertEquals(1, board.getNumberOfStep());
        board.setTouchInput(true);
        // Player 2 plays row 9 while player 1 adds (0,1) to (0,4), so player 1's ninth stone
        // completes five in row 0.
        for (int i = 1; i < 5; i++) {
            GameActivityTest.tap(board, 9, i);
            GameActivityTest.tap(board, 0, i);
        }
        assertTrue(board.isFinish());
        // Once the game is finished, taps are ignored and the count stays 9.
        GameActivityTest.tap(board, 5, 5);
        assertEquals(9, board.getNumberOfStep());

        // Undo removes (0, 4) and clears the finished state; eight stones remain, an even count,
        // so the next tap is player 1's again.
        assertTrue(board.undo());
        assertFalse(board.isFinish());
        assertEquals(0, board.getData()[0][4]);
        GameActivityTest.tap(board, 5, 5);
        assertEquals(1, board.getData()[5][5]);
    }

    @Test
    public void computerCompletesItsOpenFourAndBlocksTheHumans() {
        // In own, the computer (2) has an open four in row 7 and the human has an open four in
        // column 12; in human, the four in row 7 belongs to the human.
        int[][] own = new int[15][15];
        int[][] human = new int[15][15];
        for (int k = 0; k < 4; k++) {
            own[7][5 + k] = 2;
            own[3 + k][12] = 1;
            human[7][5 + k] = 1;
        }
        human[0][0] = 2;
        // At levels 3, 2 and 1, the computer must complete its own five rather than block the
        // human's four.
        for (int level = 3; level >= 1; level--) {
            FiveinarowAI.config(3, level);
            assertEndOfRowSeven(FiveinarowAI.getBestToMove(own, 2));
        }
        // This call keeps level 1 from the loop's last config, and the computer must block the
        // human's four at either end of row 7.
        assertEndOfRowSeven(FiveinarowAI.getBestToMove(human, 2));
    }

    @Test
    public void searchAtLevelsTwoAndThreeBlocksWhatMustBeBlocked() {
        // The human's open three on a diagonal, which only its two ends stop.
        int[][] three = new int[15][15];
        // (4,4) and (8,8) are the open ends of the diagonal (5,5)–(7,7).
        three[5][5] = three[6][6] = three[7][7] = 1;
        three[6][7] = three[7][6] = 2;
        // The human's four, closed at one end, beside the computer's own open three.
        int[][] four = new int[15][15];
        for (int k = 0; k < 4; k++) {
            four[3 + k][3 + k] = 1;
        }
        // (2,2) closes the human's diagonal four at one end, leaving (7,7) as the only cell that
        // stops it; the computer's own three in row 10, cols 5 to 7, is less urgent.
        four[2][2] = four[10][5] = four[10][6] = four[10][7] = 2;
        four[0][14] = four[14][0] = 1;
        // Three cells left on a 10×10 board with no five; the human's row 0 needs (0, 4).
        int[][] full = new int[10][10];
        for (int i = 0; i < 100; i++) {
            // Same parity pattern as the full-board game test, so no five exists anywhere.
            full[i / 10][i % 10] = (i % 10 / 2 + i / 10) % 2 == 0 ? 1 : 2;
        }
        // Row 0 then holds X at cols 0 to 3 and at col 5, so X at (0, 4) would make six in a row;
        // (9,8) and (9,9) were O and are emptied as well.
        full[0][2] = full[0][3] = 1;
        full[0][4] = full[9][8] = full[9][9] = 0;
        for (int level = 2; level <= 3; level++) {
            FiveinarowAI.config(3, level);
            // Equal moves are chosen at random, so each answer is asked for ten times.
            for (int i = 0; i < 10; i++) {
                // Either open end of the diagonal is accepted, because both stop the three.
                assertTrue(Arrays.asList("4,4", "8,8").contains(cell(FiveinarowAI.getBestToMove(three, 2))));
                assertEquals("7,7", cell(FiveinarowAI.getBestToMove(four, 2)));
                assertEquals("0,4", cell(FiveinarowAI.getBestToMove(full, 2)));
            }
        }
    }

    /**
     * Formats a move as "row,col" so that a failed assert names the cell.
     */
    private static String cell(Point move) {
        return move.getX() + "," + move.getY();
    }

    private static void assertEndOfRowSeven(Point move) {
        // Both ends of cols 5 to 8 are accepted, since either one completes or blocks row 7.
        assertEquals(7, move.getX());
        assertTrue(move.getY() == 4 || move.getY() == 9);
    }

    @Test
    public void securityAcceptsOnlyTheKeysOwnSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit pair is made on each run, so the check is exercised with a valid key that
        // is not fixed in the code.
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String json = "{\"productId\":\"remove.advertisement.monthly\",\"purchaseToken\":\"t\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // Standard java.util.Base64 encoding, which Android's decoder reads in DEFAULT mode.
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(Security.verifyPurchase(publicKey, json, signature));
        // Changing the signed JSON makes the signature fail.
        assertFalse(Security.verifyPurchase(publicKey, json.replace("monthly", "yearly"), signature));
        // An empty signature is rejected before any key work is done.
        assertFalse(Security.verifyPurchase(publicKey, json, ""));
        // A string that is not a valid encoded key makes key creation fail, and verifyPurchase
        // returns false rather than throwing.
        assertFalse(Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", json, signature));
    }
}
