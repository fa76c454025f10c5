// Stand-in server: the meta of a written or writable book (title, author, generation, pages).
package standin.server.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.inventory.meta.BookMeta;

public class StandInBookMeta extends StandInItemMeta implements BookMeta {
    static final int MAX_PAGES = 100;
    static final int MAX_PAGE_LENGTH = 1024;

    private String title;
    private String author;
    private Generation generation;
    private List<String> pages = new ArrayList<>();

    @Override
    public String getMetaType() {
        // Written books report BOOK here too, so a BOOK_SIGNED map read back by
        // ItemMetas.deserialize is written out again as BOOK; CraftBukkit keeps written books as a
        // separate kind that serializes as BOOK_SIGNED.
        return "BOOK";
    }

    @Override
    public boolean hasTitle() {
        return title != null && !title.isEmpty();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean setTitle(String title) {
        if (title != null && title.length() > 32) {
            return false;
        }
        this.title = title;
        return true;
    }

    @Override
    public boolean hasAuthor() {
        return author != null && !author.isEmpty();
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public boolean hasGeneration() {
        return generation != null;
    }

    @Override
    public Generation getGeneration() {
        return generation;
    }

    @Override
    public void setGeneration(Generation generation) {
        this.generation = generation;
    }

    @Override
    public boolean hasPages() {
        return !pages.isEmpty();
    }

    @Override
    public String getPage(int page) {
        checkPage(page);
        return pages.get(page - 1);
    }

    @Override
    public void setPage(int page, String data) {
        checkPage(page);
        pages.set(page - 1, trim(data));
    }

    private void checkPage(int page) {
        if (page < 1 || page > pages.size()) {
            throw new IllegalArgumentException("Invalid page number " + page + "/" + pages.size());
        }
    }

    private static String trim(String page) {
        String text = page == null ? "" : page;
        return text.length() > MAX_PAGE_LENGTH ? text.substring(0, MAX_PAGE_LENGTH) : text;
    }

    @Override
    public List<String> getPages() {
        return Collections.unmodifiableList(new ArrayList<>(pages));
    }

    @Override
    public void setPages(List<String> pages) {
        this.pages = new ArrayList<>();
        addPage(pages.toArray(new String[0]));
    }

    @Override
    public void setPages(String... pages) {
        setPages(Arrays.asList(pages));
    }

    @Override
    public void addPage(String... added) {
        for (String page : added) {
            if (pages.size() >= MAX_PAGES) {
                return;
            }
            pages.add(trim(page));
        }
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public BookMeta.Spigot spigot() {
        return new BookMeta.Spigot() {
            @Override
            public BaseComponent[] getPage(int page) {
                return TextComponent.fromLegacyText(StandInBookMeta.this.getPage(page));
            }

            @Override
            public void setPage(int page, BaseComponent... data) {
                StandInBookMeta.this.setPage(page, TextComponent.toLegacyText(data));
            }

            @Override
            public List<BaseComponent[]> getPages() {
                List<BaseComponent[]> result = new ArrayList<>();
                for (String page : pages) {
                    result.add(TextComponent.fromLegacyText(page));
                }
                return result;
            }

            @Override
            public void setPages(List<BaseComponent[]> newPages) {
                pages = new ArrayList<>();
                addPage(newPages.toArray(new BaseComponent[0][]));
            }

            @Override
            public void setPages(BaseComponent[]... newPages) {
                setPages(Arrays.asList(newPages));
            }

            @Override
            public void addPage(BaseComponent[]... newPages) {
                for (BaseComponent[] page : newPages) {
                    StandInBookMeta.this.addPage(TextComponent.toLegacyText(page));
                }
            }

            @Override
            public void setUnbreakable(boolean unbreakable) {
                StandInBookMeta.this.setUnbreakable(unbreakable);
            }

            @Override
            public boolean isUnbreakable() {
                return StandInBookMeta.this.isUnbreakable();
            }
        };
    }

    @Override
    public StandInBookMeta clone() {
        StandInBookMeta copy = (StandInBookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        putIf(map, "title", title);
        putIf(map, "author", author);
        putIf(map, "generation", generation == null ? null : generation.name());
        if (!pages.isEmpty()) {
            map.put("pages", new ArrayList<>(pages));
        }
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readSpecific(Map<String, Object> map) {
        title = (String) map.get("title");
        author = (String) map.get("author");
        generation = map.get("generation") == null ? null : Generation.valueOf(String.valueOf(map.get("generation")));
        pages = new ArrayList<>();
        if (map.get("pages") instanceof List) {
            for (Object page : (List<Object>) map.get("pages")) {
                addPage(String.valueOf(page));
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        StandInBookMeta other = (StandInBookMeta) obj;
        return Objects.equals(title, other.title) && Objects.equals(author, other.author)
                && generation == other.generation && pages.equals(other.pages);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hash(title, author, generation, pages);
    }
}
