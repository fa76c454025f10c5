// Stand-in for the Bukkit API: BookMeta (written and writable books).
package org.bukkit.inventory.meta;

import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

public interface BookMeta extends ItemMeta {
    enum Generation {
        ORIGINAL,
        COPY_OF_ORIGINAL,
        COPY_OF_COPY,
        TATTERED
    }

    boolean hasTitle();

    String getTitle();

    boolean setTitle(String title);

    boolean hasAuthor();

    String getAuthor();

    void setAuthor(String author);

    boolean hasGeneration();

    Generation getGeneration();

    void setGeneration(Generation generation);

    boolean hasPages();

    String getPage(int page);

    void setPage(int page, String data);

    List<String> getPages();

    void setPages(List<String> pages);

    void setPages(String... pages);

    void addPage(String... pages);

    int getPageCount();

    @Override
    BookMeta clone();

    @Override
    Spigot spigot();

    class Spigot extends ItemMeta.Spigot {
        public BaseComponent[] getPage(int page) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setPage(int page, BaseComponent... data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public List<BaseComponent[]> getPages() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setPages(List<BaseComponent[]> pages) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setPages(BaseComponent[]... pages) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void addPage(BaseComponent[]... pages) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
