UPDATE filtros SET descricao = :descricao, obs = :obs WHERE id = :id
