DELETE FROM firestore WHERE status IN ('FN', 'AB')
