DELETE FROM depositos
