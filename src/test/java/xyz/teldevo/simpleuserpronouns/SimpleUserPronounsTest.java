package xyz.teldevo.simpleuserpronouns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.Main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Types lines into the start, which loads the plug-in from target/classes. */
class SimpleUserPronounsTest {
    private static String run(String option, String lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Steve joins as operator, Alex as a plain player, and Newbie as one who has never played
        // before, ahead of the test's own lines.
        System.setIn(new ByteArrayInputStream(("join Steve op\njoin Alex\njoin Newbie new\n" + lines).getBytes(UTF_8)));
        // Autoflush and UTF-8 keep the § colour codes intact when the bytes are decoded again
        // below.
        System.setOut(new PrintStream(out, true, UTF_8));
        Main.main(new String[] {option, "target/classes"});
        System.setOut(console);
        return out.toString(UTF_8);
    }

    @Test
    void addPronounsStoresSuffixAndDisplayName() throws Exception {
        // With no default-group suffixes, each pronoun is saved as a suffix at priority 10
        // together with a display name.
        assertEquals("""
        [Alex] §bAlex now has the pronoun §r[They/Them]
        LuckPerms saved Alex: [{priority=10, suffix= [They/Them]}, {displayName=Alex [They/Them]}]
        §bSteve now has the pronoun §r[Any]
        LuckPerms saved Steve: [{priority=10, suffix= [Any]}, {displayName=Steve [Any]}]
        """, run("", "Alex /addpronouns Alex [They/Them]\nconsole /addpronouns Steve [Any]\n"));
    }

    @Test
    void removePronounsClearsSuffixAndDisplayName() throws Exception {
        // Removing from a player who no longer has a pronoun still answers and saves an empty node
        // list.
        assertEquals("""
        [Alex] §cThe pronoun tag has been removed from Alex§r
        LuckPerms saved Alex: []
        §cThe pronoun tag has been removed from Alex§r
        LuckPerms saved Alex: []
        """, run("", "Alex /addpronouns Alex [Any]\nAlex /removepronouns Alex\nconsole /removepronouns Alex\n").split("\n", 3)[2]);
    }

    @Test
    void tabCompletesAddPronouns() throws Exception {
        // The three lines complete the player, then the pronoun, then a third argument, which gets
        // an empty line.
        assertEquals("Alex\n[He/Him] [She/Her] [They/Them] [She/They] [He/They] [Any]\n\n",
          run("", "tab Steve /addpronouns a\ntab Steve /addpronouns a \ntab Steve /addpronouns a b \n"));
    }

    @Test
    void tabCompletesRemovePronouns() throws Exception {
        assertEquals("Steve\n\n", run("", "tab Alex /removepronouns sT\ntab Alex /removepronouns s \n"));
    }

    @Test
    void withoutLuckPermsOnlyRemovePronounsHasAnExecutor() throws Exception {
        // Here the add command answers with its usage from plugin.yml, and remove fails at run
        // time.
        assertEquals("[Alex] /addpronouns <player> <pronoun>\n[Alex] §dSomething went wrong!\n",
          run("--no-luckperms", "Alex /addpronouns Alex [Any]\nAlex /removepronouns Alex\n"));
    }

    @Test
    void operatorsPronounGoesAboveInheritedSuffixesAndReplacesTheFirst() throws Exception {
        // The inherited suffixes sit at 5 and 20, so the new one goes to 20 + 10 = 30, and only
        // He/Him remains of Alex's two pronouns.
        String out = run("", "default-suffix 5 [Member]\ndefault-suffix 20 [VIP]\nAlex /addpronouns Alex [Any]\nSteve /addpronouns Alex [He/Him]\n");
        assertEquals("""
        [Steve] §bAlex now has the pronoun §r[He/Him]
        LuckPerms saved Alex: [{priority=30, suffix= [He/Him]}, {displayName=Alex [He/Him]}]
        """, out.split("\n", 3)[2]);
    }

    @Test
    void addPronounsAnswersMistakes() throws Exception {
        // The answers come in input order: a missing pronoun, a player who is not online, one who
        // never joined, an extra argument, a non-operator naming someone else, and a pronoun not
        // in the list, since case counts.
        assertEquals("""
        [Alex] §cInvalid arguments found!
        [Alex] §7Please specify a player!
        [Alex] §7Newbie has never joined the server!
        [Alex] §7Please specify a player & a prefix!
        [Alex] §cYou can only set your own pronouns or be an operator!
        [Alex] §aPlease specify a valid pronoun!
        """, run("", """
        Alex /addpronouns Alex
        Alex /addpronouns Bob [Any]
        Alex /addpronouns Newbie [Any]
        Alex /addpronouns Alex [Any] x
        Alex /addpronouns Steve [Any]
        Alex /addpronouns Alex [any]
        """));
    }

    @Test
    void removePronounsAnswersMistakes() throws Exception {
        // The doubled space gives an empty first argument, which counts as no player.
        assertEquals("""
        [Alex] §cInvalid arguments found!
        [Alex] §7Please specify a player!
        [Alex] §cYou can only set your own pronouns or be an operator!
        """, run("", "Alex /removepronouns\nAlex /removepronouns  Alex\nAlex /removepronouns Steve\n"));
    }
}
