// Stand-in for the Cumulus forms API (Geyser/Floodgate): a form shown to a Bedrock player.
package org.geysermc.cumulus.form;

public interface Form {

    String title();
}
