// Stand-in server: a text display entity.
package standin.server.entity;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.TextDisplay;

public class StandInTextDisplay extends StandInDisplay implements TextDisplay {
    private String text;
    private int lineWidth = 200;
    private Color backgroundColor = Color.fromARGB(0x40000000);
    private byte textOpacity = -1;
    private boolean shadowed;
    private boolean seeThrough;
    private boolean defaultBackground;
    private TextAlignment alignment = TextAlignment.CENTER;

    public StandInTextDisplay(World world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    @Override
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    @Override
    public byte getTextOpacity() {
        return textOpacity;
    }

    @Override
    public void setTextOpacity(byte opacity) {
        this.textOpacity = opacity;
    }

    @Override
    public boolean isShadowed() {
        return shadowed;
    }

    @Override
    public void setShadowed(boolean shadow) {
        this.shadowed = shadow;
    }

    @Override
    public boolean isSeeThrough() {
        return seeThrough;
    }

    @Override
    public void setSeeThrough(boolean seeThrough) {
        this.seeThrough = seeThrough;
    }

    @Override
    public boolean isDefaultBackground() {
        return defaultBackground;
    }

    @Override
    public void setDefaultBackground(boolean defaultBackground) {
        this.defaultBackground = defaultBackground;
    }

    @Override
    public TextAlignment getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(TextAlignment alignment) {
        if (alignment == null) throw new IllegalArgumentException("Alignment cannot be null");
        this.alignment = alignment;
    }
}
