CREATE TABLE category (id INTEGER PRIMARY KEY, title TEXT, description TEXT, image TEXT);
CREATE TABLE post (id INTEGER PRIMARY KEY, category_id INTEGER, title TEXT, content TEXT,
    html_flag INTEGER DEFAULT 0, image TEXT, video_id TEXT, favorite INTEGER DEFAULT 0,
    bookmark INTEGER DEFAULT 0, has_note INTEGER DEFAULT 0, is_read INTEGER DEFAULT 0);
INSERT INTO category (id, title, description, image) VALUES
    (1, 'Sample category', 'A category whose image is in the assets.', 'category_asset.png'),
    (2, 'Remote category', 'A category whose image is on a server.', 'http://example.com/images/category.png'),
    (3, 'Empty category', 'A category without image and without posts.', NULL);
INSERT INTO post (id, category_id, title, content, html_flag, image, video_id, has_note) VALUES
    (1, 1, 'Post with an image', 'Sample text of a post with an image from the assets.', 0, 'post_asset.png', NULL, 0),
    (2, 1, 'Post with a remote image', 'Sample text of a post with an image on a server.', 0, 'http://example.com/images/post.png', NULL, 0),
    (3, 1, 'Post with a video', 'Sample text of a post with a video.', 0, NULL, 'sampleVideo', 0),
    (4, 1, NULL, 'A post without title shows its text instead.', 0, NULL, NULL, 0),
    (5, 1, '', '<p>An <b>HTML</b> post without title.</p>', 1, NULL, NULL, 0),
    (6, 1, 'Post with a note', 'Sample text of a post with a note.', 0, NULL, NULL, 1),
    (7, 2, 'First remote sample', 'Sample text of the second category.', 0, NULL, NULL, 0);
