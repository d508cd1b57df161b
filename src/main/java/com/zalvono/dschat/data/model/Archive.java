/*
 * An immutable archive record that pairs an archive id with its channel. It is built through
 * Builder, either field by field or converted from an ArchiveVo.
 */
package com.zalvono.dschat.data.model;

import com.zalvono.dschat.data.vo.chat.ArchiveVo;

public class Archive {
    private int archiveId;
    private Channel channel;

    public int archiveId() {
        return archiveId;
    }

    public Channel channel() {
        return channel;
    }

    /**
     * Copies both fields into a fresh Builder, so a modified archive can be built without changing
     * this one.
     */
    public Builder newBuilder() {
        return new Builder().archiveId(archiveId).channel(channel);
    }

    private Archive(Builder b) {
        archiveId = b.archiveId;
        channel = b.channel;
    }

    public static class Builder {
        private int archiveId;
        private Channel channel;

        public Builder archiveId(int archiveId) {
            this.archiveId = archiveId;
            return this;
        }

        public Builder channel(Channel channel) {
            this.channel = channel;
            return this;
        }

        public Archive build() {
            return new Archive(this);
        }

        /**
         * Converts archiveVo.props.channel through Channel's own builder; archiveVo, its props and
         * that channel must all be non-null. The builder returned can still be changed before
         * build().
         */
        public Builder create(ArchiveVo archiveVo) {
            this.archiveId = archiveVo.archiveId;
            this.channel = new Channel.Builder().create(archiveVo.props.channel).build();
            return this;
        }
    }
}
