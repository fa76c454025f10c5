package com.norsavo.phoenixcrates.thirdparty.importer.crazycrates;

import com.norsavo.phoenixcrates.thirdparty.importer.MiniText;

import java.util.ArrayList;
import java.util.List;

/** CrazyCrates text converters producing legacy-colored output. */
public final class CcText {

  /**
   * One converter with the standard colors is shared by every method here.
   */
  private static final MiniText CONVERTER = new MiniText(MiniText.standardColors());

  private CcText() {
  }

  /**
   * Converts a CrazyCrates message line to legacy colors.
   *
   * @param line the CrazyCrates message line
   * @return the converted line
   */
  public static String toLegacy(String line) {
    return CONVERTER.toLegacy(line);
  }

  /**
   * Converts a list of message lines to legacy colors.
   *
   * @param lines the display lines
   * @return the converted lines
   */
  public static List<String> toLegacy(List<String> lines) {
    return CONVERTER.toLegacy(lines);
  }

  /**
   * Returns the display text with color markup stripped.
   *
   * @param line the display line
   * @return the plain text
   */
  public static String toPlain(String line) {
    return CONVERTER.toPlain(line);
  }

  /**
   * Reports whether the line carries tags the converter does not support.
   *
   * @param line the display line
   * @return whether unsupported tags are present
   */
  public static boolean hasUnsupportedTags(String line) {
    return CONVERTER.hasUnsupportedTags(line);
  }

  /**
   * Converts lore lines: colors plus the {@code %chance%} to {@code %percentage%}
   * rename.
   *
   * @param lines the raw lore
   * @return the converted lore
   */
  public static List<String> lore(List<String> lines) {
    List<String> result = new java.util.ArrayList<>(lines.size());
    for (String line : lines) {
      // The placeholder rename runs after color conversion on each line.
      result.add(toLegacy(line).replace("%chance%", "%percentage%"));
    }
    return result;
  }

  /**
   * Applies the CrazyCrates command placeholders, stripping a leading slash.
   * {@code %reward_stripped%} is replaced before {@code %reward%}.
   *
   * @param command the raw command
   * @param crateFile the crate key/file name
   * @param crateName the crate display name, or null to use the file name
   * @param rewardFancy the reward display text
   * @param weight the reward weight
   * @return the converted command
   */
  public static String command(String command, String crateFile, String crateName,
      String rewardFancy, String weight) {
    // Only one leading slash is removed, after trimming. crateFile and weight must be non-null,
    // because String.replace rejects a null replacement.
    String value = command.trim();
    if (value.startsWith("/")) {
      value = value.substring(1);
    }
    // A null reward becomes empty text for both reward placeholders.
    String reward = rewardFancy == null ? "" : rewardFancy;
    // Replacements run in order, so text substituted earlier, such as a reward containing
    // "%crate%", is itself rewritten by later steps.
    return value
        .replace("%reward_stripped%", toPlain(reward))
        .replace("%reward%", toLegacy(reward))
        .replace("%crate_fancy%", crateName == null ? crateFile : crateName)
        .replace("%crate%", crateFile)
        .replace("%weight%", weight);
  }
}
