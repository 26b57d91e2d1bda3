/*
 * Chat listener that filters each player message using ClearChat's config fields. A message that
 * is exactly "." is dropped. When caps-action is 1 or 2, a message that is mostly uppercase is
 * replaced or kicked. Every other message goes through kontrola, which scores punctuation and long
 * alphanumeric runs against char-count and then kicks the player or replaces the text. Ops can be
 * exempted by ops-protection, and holders of clearchat.protect when perms-use is true and
 * PermissionsEx is enabled; kontrola's result is written back as the event message.
 */
package me.BelriVex.ClearChat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class kontrola
  implements Listener
{
  /**
   * Read on every call, so the limits and actions follow the latest nacistConfig.
   */
  private final ClearChat plugin;

  public kontrola(ClearChat instance)
  {
    this.plugin = instance;
  }

  /**
   * Counts chars for which Character.isUpperCase holds; "HELLO world" gives 5, and digits and
   * punctuation add nothing.
   */
  public int caps_on(String s) {
    int caps = 0;
    for (int i = 0; i < s.length(); i++) {
      if (Character.isUpperCase(s.charAt(i))) {
        caps++;
      }
    }
    return caps;
  }

  /**
   * The score starts at 50 when the whole text matches the run pattern. matches needs the entire
   * string, so "abcdefghijklmnop" (16 letters) scores 50, while one space anywhere prevents it.
   * Each character from the class then adds 1. The returned string becomes the chat message:
   * unchanged text, conf_replace, or the red conf_broad after a kick.
   */
  public String kontrola(Player hrac, String text) {
    int znaku = 0;
    int pocet = text.length();
    if (pocet > 0)
    {
      // a long unbroken alphanumeric run always exceeds the limit
      if (text.matches("[0-9a-zA-Z]{16,}")) {
        znaku += 50;
      }

      // count punctuation characters
      for (int i = 0; i < pocet; i++) {
        char c = text.charAt(i);
        String ch = Character.toString(c);
        if (ch.matches("[?|.|!|)|(|\\-|=|+|_|#|°|%|;|*|+|,]")) {
          znaku++;
        }
      }
      int maximum = Integer.parseInt(this.plugin.conf_count);
      boolean op = Boolean.parseBoolean(this.plugin.conf_ops);
      boolean permsuse = Boolean.parseBoolean(this.plugin.conf_perms);
      boolean debugallow = Boolean.parseBoolean(this.plugin.conf_debug);
      String typ = this.plugin.conf_action;
      // The limit is exclusive: with char-count 7, a score of 7 passes and 8 acts.
      if (znaku > maximum) {
        if ((permsuse) && (Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx"))) {
          PermissionManager PermEx = PermissionsEx.getPermissionManager();
          if (debugallow) {
            this.plugin.loguj("PermissionsEx OK! (debug)");
          }

          // A player without clearchat.protect is kicked; holders are only logged, with the op
          // wording when ops-protection is on and they are op.
          if (typ.equalsIgnoreCase("kick")) {
            if (!PermEx.has(hrac, "clearchat.protect")) {
              hrac.kickPlayer(this.plugin.conf_user);
              this.plugin.loguj("Player " + hrac.getDisplayName() + " was kicked (" + text + ")");
              return ChatColor.RED + this.plugin.conf_broad;
            }
            if ((op) && (hrac.isOp())) {
              this.plugin.loguj("Player " + hrac.getDisplayName() + " wasn't kicked (OP protection)");
              this.plugin.loguj("Message: " + text);
            }
            else {
              this.plugin.loguj("Player " + hrac.getDisplayName() + " wasn't kicked (User has ClearChat.protect permission.)");
              this.plugin.loguj("Message: " + text);
            }
          }
          if (typ.equalsIgnoreCase("replace")) {
            if (PermEx.has(hrac, "clearchat.protect")) {
              if ((op) && (hrac.isOp())) {
                this.plugin.loguj("Player " + hrac.getDisplayName() + " message wasn't replaced (OP protection)");
                this.plugin.loguj("Message: " + text);
                return text;
              }
              this.plugin.loguj("Player " + hrac.getDisplayName() + " message wasn't replaced (User has ClearChat.protect permission.) : ");
              this.plugin.loguj("Message: " + text);
              return text;
            }
            this.plugin.loguj("Player " + hrac.getDisplayName() + " message was replaced: " + text);
            return this.plugin.conf_replace;
          }
          // Reached by protected players under kick, or by any action other than kick or replace;
          // the text is kept.
          return text;
        }

        if (debugallow) {
          this.plugin.loguj("Not using PermissionsEX. (debug)");
        }
        if (typ.equalsIgnoreCase("kick")) {
          // Kicks unless ops-protection is on and the player is op.
          if ((!op) || (!hrac.isOp())) {
          hrac.kickPlayer(this.plugin.conf_user);
          this.plugin.loguj("Player " + hrac.getDisplayName() + " was kicked (" + text + ")");
          return ChatColor.RED + this.plugin.conf_broad;
          }
          this.plugin.loguj("Player " + hrac.getDisplayName() + " wasn't kicked (OP protection)");
          this.plugin.loguj("Message: " + text);
        }

        if (typ.equalsIgnoreCase("replace")) {
          if ((op) && (hrac.isOp())) {
            this.plugin.loguj("Player " + hrac.getDisplayName() + " message wasn't replaced (OP protection)");
            this.plugin.loguj("Message: " + text);
            return text;
          }
          this.plugin.loguj("Player " + hrac.getDisplayName() + " message was replaced: " + text);
          return this.plugin.conf_replace;
        }
      }

      // Score within the limit, or an action that is neither kick nor replace: the message goes
      // out unchanged.
      return text;
    }

    return text;
  }

  @EventHandler
  public void onPlayerChat(PlayerChatEvent event)
  {
    Player p = event.getPlayer();
    
    String zprava = event.getMessage();
    boolean permsu = false;
    boolean permsp = false;

    // Computed before the cancel check; permsp is true only when the PermissionsEx branch is taken
    // and the player holds clearchat.protect.
    if ((this.plugin.conf_perms.equalsIgnoreCase("true")) && 
      (Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx"))) {
      PermissionManager PermEx = PermissionsEx.getPermissionManager();
      permsu = true;
      if ((this.plugin.conf_perms.equalsIgnoreCase("true")) && 
        (PermEx.has(p, "clearchat.protect"))) {
        permsp = true;
      }

    }

    // Messages already cancelled by another listener are left untouched.
    if (event.isCancelled()) {
      return;
    }
    
    // Only the exact string "." is dropped; ". " or ".." go on to the checks.
    if(".".equals(zprava))
    {
    	this.plugin.loguj("Message from player " + p.getDisplayName() + " wasn't sent (dot message).");
    	event.setCancelled(true);
    }
    else
    {
    	
    String pouzivat_caps = this.plugin.conf_caps_akce;
    if ((pouzivat_caps.equalsIgnoreCase("1")) || (pouzivat_caps.equalsIgnoreCase("2"))) {
      if ( "true".equals(this.plugin.conf_debug) ) {
        this.plugin.loguj("Checking for caps text...");
      }
      // A message counts as caps when more than half its chars are uppercase and it is longer than
      // 10. "HELLO THERE" has length 11, 10 capitals and a max of 5, so it is caught; "HELLOOOOOO"
      // has length 10 and passes.
      int celkem = zprava.length();
      int caps = caps_on(zprava);
      int max = celkem / 2;
      if ((caps > max) && (celkem > 10))
      {
        // Exempt players skip the caps action but are still scored by kontrola.
        if (((this.plugin.conf_ops.equalsIgnoreCase("true")) && (p.isOp())) || ((permsp) && (permsu))) {
          if ( "true".equals(this.plugin.conf_debug) ) {
            this.plugin.loguj("OP or perms, no checking for caps text!");
          }
          String message = kontrola(p, zprava);
          event.setMessage(message);
        } else if (pouzivat_caps.equalsIgnoreCase("1")) {
          // p.chat makes the player send caps-text as a new chat message, which passes through
          // this listener again; the original is then cancelled.
          p.chat(ChatColor.RED + this.plugin.conf_caps_zprava);
          this.plugin.loguj("Caps text, player: " + p.getDisplayName() + ", replaced.");
          event.setCancelled(true);
        } else {
          // The kick reason shown to the player is the caps-text value.
          p.kickPlayer(this.plugin.conf_caps_zprava);
          this.plugin.loguj("Caps text, player: " + p.getDisplayName() + ", kicked.");
          event.setCancelled(true);
        }
      } else {
        if ( "true".equals(this.plugin.conf_debug) ) {
          this.plugin.loguj("caps ok...");
        }
        String message = kontrola(p, zprava);
        event.setMessage(message);
      }
    } else {
      // With caps checking off, only the kontrola scoring applies.
      String message = kontrola(p, zprava);
      event.setMessage(message);
    }
    }
  }
}
